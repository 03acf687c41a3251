/*
 * Stands in for the forum tab's server (HttpConsts.URL_FORUM and URL_FORUM_SECTION, cet.example/forum/):
 * the tab's banner items, channels, section tags and teachers of forum/forum.json, and a section's
 * items by tag, one page (counted from 0) of num items at a time.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ForumHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/forum/home", ForumHandlers::home);
        routes.add(HOST, "/forum/section", ForumHandlers::section);
    }

    private static JsonObject data() {
        return new Gson().fromJson(new InputStreamReader(
                ForumHandlers.class.getResourceAsStream("/forum/forum.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Response home(Request request) {
        JsonObject data = data();
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String part : new String[] {"actv", "channel", "infolineTag", "teacher"}) {
            answer.put(part, data.get(part));
        }
        return Response.json(answer);
    }

    /** An unknown tag has no items. */
    private static Response section(Request request) {
        JsonArray items = data().getAsJsonObject("sections").getAsJsonArray(request.param("tag"));
        int num = Integer.parseInt(request.param("num"));
        int start = Integer.parseInt(request.param("page")) * num;
        JsonArray page = new JsonArray();
        for (int i = start; items != null && i < Math.min(items.size(), start + num); i++) {
            page.add(items.get(i));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("list", page);
        return Response.json(answer);
    }
}

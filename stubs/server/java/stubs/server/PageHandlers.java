/*
 * Stands in for the app's web pages on cet.example /page/ (HttpConsts): the user agreement and the
 * writing, translation and reading pages of each level (query "type"), from pages/pages.json;
 * 404 for a level or page it does not hold.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class PageHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";

    @Override
    public void register(StubServer.Routes routes) {
        for (String page : new String[] {"license", "writing", "translation", "reading"}) {
            routes.add(HOST, "/page/" + page, PageHandlers::page);
        }
    }

    private static Response page(Request request) {
        JsonObject pages = new Gson().fromJson(new InputStreamReader(
                PageHandlers.class.getResourceAsStream("/pages/pages.json"), StandardCharsets.UTF_8), JsonObject.class);
        String name = request.path.substring("/page/".length());
        if (request.param("type") != null) {
            name += "-" + request.param("type");
        }
        JsonObject page = pages.getAsJsonObject(name);
        if (page == null) {
            return Response.text("no such page").status(404);
        }
        return Response.text("<html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                + "</title></head><body>" + page.get("body").getAsString() + "</body></html>", "text/html; charset=UTF-8");
    }
}

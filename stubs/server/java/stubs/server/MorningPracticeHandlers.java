/*
 * Stands in for the morning practice server (HttpConsts.MORNING_PRACTICE_INFO_URL and
 * MORNING_PRACTICE_ID_INFO_URL, cet.example/practice/...): pages of the practices of
 * morning/practices.json by start and num with the aphorism, one practice by id, each practice's
 * text page and its audio (a WAV tone as long as the file says). A practice with a "course" needs
 * that course bought; as a billing stand-in it answers that no course is bought, for any user, so
 * the page and audio of such a practice are refused and the purchase page offers nothing to buy.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MorningPracticeHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";
    private static final String AUDIO = "/practice/audio/";

    private static volatile boolean down;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/practice/list", MorningPracticeHandlers::list);
        routes.add(HOST, "/practice/detail", MorningPracticeHandlers::detail);
        routes.add(HOST, "/practice/page", MorningPracticeHandlers::page);
        routes.add(HOST, AUDIO, MorningPracticeHandlers::audio);
        routes.add(HOST, "/course/buy", MorningPracticeHandlers::buy);
    }

    /** While set, the list and detail are refused with 503, as when the server cannot be reached. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static Response list(Request request) {
        if (down) {
            return Response.text("practice server unavailable").status(503);
        }
        JsonObject data = data();
        JsonArray practices = data.getAsJsonArray("practices");
        int start = Integer.parseInt(request.param("start"));
        int num = Integer.parseInt(request.param("num"));
        List<Object> page = new ArrayList<>();
        for (int i = start; i < Math.min(practices.size(), start + num); i++) {
            page.add(item(practices.get(i).getAsJsonObject()));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("practice", page);
        answer.put("aphorism", data.get("aphorism"));
        return Response.json(answer);
    }

    private static Response detail(Request request) {
        if (down) {
            return Response.text("practice server unavailable").status(503);
        }
        List<Object> found = new ArrayList<>();
        JsonObject practice = practice(request.param("id"));
        if (practice != null) {
            found.add(item(practice));
        }
        return Response.json(found);
    }

    private static Response page(Request request) {
        JsonObject practice = practice(request.param("id"));
        if (practice == null) {
            return Response.text("no practice " + request.param("id")).status(404);
        }
        if (needsCourse(practice)) {
            return Response.text("course not bought").status(403);
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(practice.get("title").getAsString()).append("</title></head><body><h3>")
                .append(practice.get("title").getAsString()).append("</h3>");
        for (JsonElement paragraph : practice.getAsJsonArray("text")) {
            html.append("<p>").append(paragraph.getAsString()).append("</p>");
        }
        return Response.text(html.append("</body></html>").toString(), "text/html; charset=UTF-8");
    }

    private static Response audio(Request request) {
        String id = request.path.substring(AUDIO.length()).replaceAll("\\.wav$", "");
        JsonObject practice = practice(id);
        if (practice == null) {
            return Response.text("no audio for " + id).status(404);
        }
        if (needsCourse(practice)) {
            return Response.text("course not bought").status(403);
        }
        return Response.bytes(wav(practice), "audio/wav");
    }

    /** The purchase page: nothing can be bought here, so the course stays unbought. */
    private static Response buy(Request request) {
        return Response.text("<html><head><meta charset=\"utf-8\"><title>购买课程</title></head><body><p>课程 "
                + request.param("courseId") + " 暂不能购买。</p></body></html>", "text/html; charset=UTF-8");
    }

    /** A practice as the app's MorningPracticeInfoItem reads it. */
    private static Map<String, Object> item(JsonObject practice) {
        String id = practice.get("id").getAsString();
        String course = practice.get("course").getAsString();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("title", practice.get("title").getAsString());
        item.put("subTitle", practice.get("subTitle").getAsString());
        item.put("imgUrl", "http://images.example/practice/" + id + ".png");
        item.put("cntUrl", "http://" + HOST + "/practice/page?id=" + id);
        item.put("audioUrl", "http://" + HOST + AUDIO + id + ".wav");
        item.put("audioSize", String.format(Locale.US, "%.2fMB", wav(practice).length / 1048576.0));
        item.put("createTime", LocalDate.parse(practice.get("date").getAsString())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        item.put("couseNeedCheck", !course.isEmpty());
        item.put("couseBought", false);
        item.put("couseId", course);
        return item;
    }

    private static boolean needsCourse(JsonObject practice) {
        return !practice.get("course").getAsString().isEmpty();
    }

    private static byte[] wav(JsonObject practice) {
        return ListeningHandlers.tone(practice.get("seconds").getAsInt(), 400 + (practice.get("id").getAsString().hashCode() & 0xff));
    }

    private static JsonObject practice(String id) {
        for (JsonElement practice : data().getAsJsonArray("practices")) {
            if (practice.getAsJsonObject().get("id").getAsString().equals(id)) {
                return practice.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject data() {
        return new Gson().fromJson(new InputStreamReader(MorningPracticeHandlers.class
                .getResourceAsStream("/morning/practices.json"), StandardCharsets.UTF_8), JsonObject.class);
    }
}

/*
 * Stands in for the course servers: the course tab's recommendation (course.example
 * /course/app/courseRecommend.json) with the recommended courses of course/courses.json and the
 * signed-in user's own courses (DICT_SESS via the account server), the video lessons of a level
 * (HttpConsts.VIDEO_LESSON_LIST, cet.example/video/list?type=cet4|cet6) of course/videos.json, and
 * the lessons' videos (course.example/video/<name>.mp4): a few MP4 header bytes for each address
 * that videos.json names, 404 for others.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CourseHandlers implements StubServer.Handlers {
    public static final String COURSE_HOST = "course.example";
    public static final String HOST = "cet.example";
    private static final String VIDEO = "/video/";
    /** An MP4 file-type box: what a player reads first. */
    private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(COURSE_HOST, "/course/app/courseRecommend.json", CourseHandlers::recommend);
        routes.add(HOST, "/video/list", CourseHandlers::lessons);
        routes.add(COURSE_HOST, VIDEO, CourseHandlers::video);
    }

    private static JsonObject data(String name) {
        return new Gson().fromJson(new InputStreamReader(
                CourseHandlers.class.getResourceAsStream("/course/" + name), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Response recommend(Request request) {
        JsonObject courses = data("courses.json");
        Map<String, Object> data = new LinkedHashMap<>();
        for (String part : new String[] {"cet4", "cet6", "displayAndroid"}) {
            data.put(part, courses.get(part));
        }
        String user = AccountHandlers.userOf(request);
        JsonElement mine = user == null ? null : courses.getAsJsonObject("myCourse").get(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 1);
        answer.put("data", data);
        answer.put("myCourse", mine == null ? new JsonArray() : mine);
        return Response.json(answer);
    }

    /** An unknown level has no lessons. */
    private static Response lessons(Request request) {
        JsonElement lessons = data("videos.json").get(String.valueOf(request.param("type")));
        return Response.json(lessons == null ? new JsonArray() : lessons);
    }

    private static Response video(Request request) {
        String address = "http://" + COURSE_HOST + request.path;
        for (Map.Entry<String, JsonElement> level : data("videos.json").entrySet()) {
            for (JsonElement lesson : level.getValue().getAsJsonArray()) {
                for (JsonElement video : lesson.getAsJsonObject().getAsJsonArray("videos")) {
                    if (address.equals(video.getAsJsonObject().get("url").getAsString())) {
                        return Response.bytes(MP4_HEADER, "video/mp4");
                    }
                }
            }
        }
        return Response.text("no such video").status(404);
    }
}

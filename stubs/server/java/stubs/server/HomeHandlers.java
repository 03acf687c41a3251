/*
 * Stands in for the home feed server (HttpConsts.HOME_INFO_URL, cet.example/home/info): pages of
 * the feed items of home/home.json by start and num; the first page also carries the header's
 * parts (banner slides, plan), the newest practice of morning/practices.json, the days left to the
 * next exam (the examSaturday-th Saturday of an exam month), the day's tasks stamped with the
 * server's time, and the launch popup.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";

    private static volatile boolean down;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/home/info", HomeHandlers::info);
    }

    /** While set, the feed is refused with 503, as when the server cannot be reached. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static Response info(Request request) {
        if (down) {
            return Response.text("home server unavailable").status(503);
        }
        JsonObject data = json("/home/home.json");
        int start = Integer.parseInt(request.param("start"));
        int num = Integer.parseInt(request.param("num"));
        JsonArray items = data.getAsJsonArray("items");
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(items.size(), start + num); i++) {
            page.add(items.get(i));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> infoline = new LinkedHashMap<>();
        infoline.put("list", page);
        answer.put("infoline", infoline);
        if (start == 0) {
            for (String part : new String[] {"head", "newHead", "task", "dailyTaskVer", "popup"}) {
                answer.put(part, data.get(part));
            }
            JsonObject newest = json("/morning/practices.json").getAsJsonArray("practices").get(0).getAsJsonObject();
            Map<String, Object> practice = new LinkedHashMap<>();
            practice.put("id", newest.get("id").getAsString());
            practice.put("title", newest.get("title").getAsString());
            practice.put("createTime", LocalDate.parse(newest.get("date").getAsString())
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            answer.put("newestPractice", practice);
            Map<String, Object> remain = new LinkedHashMap<>();
            remain.put("remain", daysToExam(data, LocalDate.now()));
            answer.put("cetRemain", remain);
            Map<String, Object> tasks = new LinkedHashMap<>();
            tasks.put("time", System.currentTimeMillis());
            tasks.put("tasks", data.get("tasks"));
            answer.put("newTaskWrapper", tasks);
        }
        return Response.json(answer);
    }

    private static JsonObject json(String name) {
        return new Gson().fromJson(new InputStreamReader(
                HomeHandlers.class.getResourceAsStream(name), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Days from today to the next exam day (today counts as 0). */
    static long daysToExam(JsonObject data, LocalDate today) {
        int saturday = data.get("examSaturday").getAsInt();
        for (int year = today.getYear(); ; year++) {
            for (JsonElement month : data.getAsJsonArray("examMonths")) {
                LocalDate exam = LocalDate.of(year, month.getAsInt(), 1)
                        .with(TemporalAdjusters.dayOfWeekInMonth(saturday, DayOfWeek.SATURDAY));
                if (!exam.isBefore(today)) {
                    return ChronoUnit.DAYS.between(today, exam);
                }
            }
        }
    }
}

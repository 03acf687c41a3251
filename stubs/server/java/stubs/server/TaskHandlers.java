/*
 * Stands in for the daily task server (HttpConsts.URL_TASK_*, cet.example/task/...): it keeps, per
 * user (DICT_SESS cookie, as the account server tells) and per day (the day of the posted "time"),
 * the progress uploaded to /task/upload (the largest counts sent for the day; the day signed once
 * "finish" is true) and answers from it the last days' signs (/task/daily), the totals
 * (/task/study) and a month's signs (/task/calendar), with the streak badges of
 * resources/task/badges.json on the days that bring a run of signed days to their length. The two
 * share POSTs keep what they are sent under a new id, and /task/share/page shows it.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String[] COUNTS = {"wordNum", "auditionTime", "newAuditionTime", "readNum"};

    /** user -> day -> the day's counts (COUNTS in order, then 1 when signed). */
    private static final Map<String, TreeMap<LocalDate, int[]>> DAYS = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> SHARES = new CopyOnWriteArrayList<>();
    private static volatile boolean failing;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/task/daily", TaskHandlers::daily);
        routes.add(HOST, "/task/upload", TaskHandlers::upload);
        routes.add(HOST, "/task/study", TaskHandlers::study);
        routes.add(HOST, "/task/calendar", TaskHandlers::calendar);
        routes.add(HOST, "/task/share/daily", TaskHandlers::share);
        routes.add(HOST, "/task/share/study", TaskHandlers::share);
        routes.add(HOST, "/task/share/page", TaskHandlers::sharePage);
    }

    /** While set, uploads answer 503, as when the server cannot be reached. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    /** The counts kept for the user's day (COUNTS in order, then 1 when signed), or null. */
    public static int[] day(String user, LocalDate date) {
        TreeMap<LocalDate, int[]> days = DAYS.get(user);
        return days == null ? null : days.get(date);
    }

    /** What each share POST sent, in order (the share with id n is the n-th). */
    public static List<Map<String, String>> shares() {
        return new ArrayList<>(SHARES);
    }

    private static Response upload(Request request) throws Exception {
        if (failing) {
            return Response.text("task server unavailable").status(503);
        }
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return error();
        }
        LocalDate date = Instant.ofEpochMilli(Long.parseLong(request.param("time")))
                .atZone(ZoneId.systemDefault()).toLocalDate();
        TreeMap<LocalDate, int[]> days = DAYS.computeIfAbsent(user, u -> new TreeMap<>());
        synchronized (days) {
            int[] day = days.computeIfAbsent(date, d -> new int[COUNTS.length + 1]);
            for (int i = 0; i < COUNTS.length; i++) {
                day[i] = Math.max(day[i], Integer.parseInt(request.param(COUNTS[i])));
            }
            if (Boolean.parseBoolean(request.param("finish"))) {
                day[COUNTS.length] = 1;
            }
        }
        return Response.json(answer());
    }

    private static Response daily(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return error();
        }
        LocalDate today = LocalDate.now();
        Map<String, Object> answer = answer();
        answer.put("consecutiveDays", streak(user, today));
        signsAndBadges(answer, user, today.minusDays(Integer.parseInt(request.param("days")) - 1), today);
        return Response.json(answer);
    }

    private static Response study(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return error();
        }
        LocalDate today = LocalDate.now();
        Map<String, Object> answer = answer();
        answer.put("consecutiveDays", streak(user, today));
        int[] totals = new int[COUNTS.length];
        TreeMap<LocalDate, int[]> days = DAYS.getOrDefault(user, new TreeMap<>());
        synchronized (days) {
            for (int[] day : days.values()) {
                for (int i = 0; i < COUNTS.length; i++) {
                    totals[i] += day[i];
                }
            }
        }
        for (int i = 0; i < COUNTS.length; i++) {
            answer.put(COUNTS[i], totals[i]);
        }
        signsAndBadges(answer, user, today.withDayOfMonth(1), today);
        return Response.json(answer);
    }

    private static Response calendar(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return error();
        }
        LocalDate first = LocalDate.of(Integer.parseInt(request.param("year")), Integer.parseInt(request.param("month")), 1);
        Map<String, Object> answer = answer();
        signsAndBadges(answer, user, first, first.plusMonths(1).minusDays(1));
        return Response.json(answer);
    }

    private static Response share(Request request) throws Exception {
        if (AccountHandlers.userOf(request) == null) {
            return error();
        }
        String id;
        synchronized (SHARES) {
            SHARES.add(new LinkedHashMap<>(request.form));
            id = String.valueOf(SHARES.size());
        }
        Map<String, Object> answer = answer();
        answer.put("id", id);
        return Response.json(answer);
    }

    private static Response sharePage(Request request) {
        String id = String.valueOf(request.param("id"));
        Map<String, String> shared = id.matches("[1-9][0-9]{0,8}") && Integer.parseInt(id) <= SHARES.size()
                ? SHARES.get(Integer.parseInt(id) - 1) : null;
        if (shared == null) {
            return Response.text("no such share").status(404);
        }
        return Response.text("<html><body><p>坚持 " + shared.get("consecutiveDays") + " 天</p><p>单词 "
                + shared.get("wordNum") + " 个</p><p>听力 " + shared.get("auditionTime") + " 分钟</p><p>新版听力 "
                + shared.get("newAuditionTime") + " 分钟</p><p>阅读 " + shared.get("readNum")
                + " 篇</p></body></html>", "text/html; charset=utf-8");
    }

    /** Each day from first to last with whether it was signed; a badge where a run reaches a badge's length. */
    private static void signsAndBadges(Map<String, Object> answer, String user, LocalDate first, LocalDate last) {
        JsonObject streakBadges = new Gson().fromJson(new InputStreamReader(
                TaskHandlers.class.getResourceAsStream("/task/badges.json"), StandardCharsets.UTF_8), JsonObject.class);
        List<Map<String, Object>> signs = new ArrayList<>();
        List<Map<String, Object>> badges = new ArrayList<>();
        for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
            Map<String, Object> sign = new LinkedHashMap<>();
            sign.put("date", date.format(DATE));
            sign.put("finished", signed(user, date));
            signs.add(sign);
            int run = 0;
            while (signed(user, date.minusDays(run))) {
                run++;
            }
            if (streakBadges.has(String.valueOf(run))) {
                Map<String, Object> badge = new LinkedHashMap<>();
                badge.put("date", date.format(DATE));
                badge.put("imgUrl", streakBadges.get(String.valueOf(run)).getAsString());
                badges.add(badge);
            }
        }
        answer.put("signs", signs);
        answer.put("badges", badges);
    }

    /** Signed days in a row up to today, or up to yesterday while today is not signed yet. */
    private static int streak(String user, LocalDate today) {
        LocalDate date = signed(user, today) ? today : today.minusDays(1);
        int run = 0;
        while (signed(user, date.minusDays(run))) {
            run++;
        }
        return run;
    }

    private static boolean signed(String user, LocalDate date) {
        int[] day = day(user, date);
        return day != null && day[COUNTS.length] == 1;
    }

    private static Map<String, Object> answer() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("err", 0);
        answer.put("time", System.currentTimeMillis());
        return answer;
    }

    private static Response error() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("err", 1);
        return Response.json(answer);
    }
}

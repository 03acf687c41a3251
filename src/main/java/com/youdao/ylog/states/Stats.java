/*
 * Collects app analytics as JSON records and hands each one, as a string, to one shared
 * StatisticsManager that init creates. Most report methods build a JSONObject from the fields they
 * are given and skip optional fields that are null or empty. They add the shared abtest value when
 * it is set, plus a "date" stamp from formatNow, and then call push, or updateLog for the online
 * variants. Every report method does nothing until init has created the manager. A separate group
 * of methods times how long a screen is in use: it keeps a start time and a running total in
 * preferences keyed by the context's string, and finish turns these into one timing record.
 */
package com.youdao.ylog.states;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Time;

import com.youdao.ylog.LoggerPreferenceTool;
import com.youdao.ylog.YLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one configuration and one manager serve the whole process, and a later
 * init call replaces both.
 */
public class Stats {

    /**
     * Locale.US keeps the digits ASCII whatever the device locale. SimpleDateFormat is not
     * thread-safe, and this one instance is shared by every report method, so it is used through
     * formatNow, which holds its lock.
     */
    static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Returns the current time, to the second, in the device's default time zone and in the
     * pattern above.
     */
    private static String formatNow() {
        synchronized (DATETIME_FORMAT) {
            return DATETIME_FORMAT.format(new Date());
        }
    }

    /**
     * Only the string overload of init sets this; the map overload leaves it as it was, and sets
     * ENDING_MAP instead.
     */
    public static String STATES_ENDING = "";
    /**
     * Added as "abtest" to every record except book events whenever it is non-empty; the empty
     * default or null leaves the key out.
     */
    public static String IS_ABTEST = "";
    public static String STATS_URL = "";
    public static Map<String, String> ENDING_MAP = null;

    /**
     * Null until an init call constructs it. Each report method checks it, so records made before
     * init, or after the constructor threw, are dropped rather than kept for later.
     */
    private static StatisticsManager statistics;

    /**
     * Any exception from the manager's constructor is swallowed and statistics keeps its earlier
     * value. A failed first init therefore leaves reporting off, while the three fields are still
     * set.
     */
    public static void init(Context context, String statesEnding, String isAbtest, String statsUrl) {
        Stats.STATES_ENDING = statesEnding;
        Stats.IS_ABTEST = isAbtest;
        Stats.STATS_URL = statsUrl;

        try {
            statistics = new StatisticsManager(context, "statistics");
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as the other overload; both create the manager under the name "statistics".
     */
    public static void init(Context context, Map<String, String> mapEnding, String isAbtest, String statsUrl) {
        Stats.ENDING_MAP = mapEnding;
        Stats.IS_ABTEST = isAbtest;
        Stats.STATS_URL = statsUrl;

        try {
            statistics = new StatisticsManager(context, "statistics");
        } catch (Exception e) {
        }
    }

    public static final String ACTION = "stat_action";
    public static final String SHOW = "stat_show";
    public static final String DES = "stat_des";
    public static final String TYPE = "stat_type";

    /**
     * Begins timing a screen: stores now as its start, resets its total to zero, and adds the
     * start key to the TimeLoggerKeys list so deleteAllTimeLogKey can clear it. Keys include
     * context.toString(), so contexts whose strings differ are timed separately.
     */
    public static void starts(Context context) {
        Time time = new Time();
        time.setToNow();
        LoggerPreferenceTool.putLong(context,"Prefer_" + context.toString() + "_last_start", time.toMillis(false));
        // no interaction time has been accumulated yet
        LoggerPreferenceTool.putLong(context, "Prefer_" + context.toString() + "_time_spent", 0L);
        insertTimeLogKey(context, "Prefer_" + context.toString() + "_last_start");
    }

    /**
     * Adds the time since the stored start to the total. It does not clear the start, so resume is
     * expected to set a new start before the next pause or finish; otherwise the interval from the
     * old start is added again.
     */
    public static void pause(Context context) {
        Time time = new Time();
        time.setToNow();
        long entryStartTime = LoggerPreferenceTool.getLong(context, "Prefer_" + context.toString() + "_last_start", 0);
        long now = time.toMillis(false);
        long localTimeSpent = now - entryStartTime;
        long allTimeSpent = LoggerPreferenceTool.getLong(context, "Prefer_" + context.toString() + "_time_spent", 0);
        LoggerPreferenceTool.putLong(context, "Prefer_" + context.toString() + "_time_spent", allTimeSpent + localTimeSpent);
    }

    /**
     * Only moves the start time; the total built up by pause is kept.
     */
    public static void resume(Context context) {
        Time time = new Time();
        time.setToNow();
        LoggerPreferenceTool.putLong(context, "Prefer_" + context.toString() + "_last_start", time.toMillis(false));
    }

    /**
     * Example: starts at 1000 ms; pause at 4000 stores 3000; resume at 10000; finish at 12000 adds
     * 2000, so 5000 is reported.
     */
    public static void finish(Context context, String entryName) {
        /*
            先取出上一次开始的时间
            然后用这次结束的时间减去上一次开始的时间
            得到这一次交互的时间
            用这一次交互的时间加上保存下来的每次交互的时间
            这个结果就是界面生命周期内所有交互的时间
         */

        String localEntryName;
        // A null or empty name falls back to the context's simple class name, e.g. "MainActivity"
        // for a context of that class.
        if (entryName == null || entryName.isEmpty()) {
            localEntryName = context.getClass().getSimpleName();
        } else {
            localEntryName = entryName;
        }

        Time time = new Time();
        time.setToNow();
        // If neither starts nor resume ran for this context, the default 0 makes the interval the
        // whole time since the epoch.
        long entryStartTime = LoggerPreferenceTool.getLong(context,"Prefer_" + context.toString() + "_last_start", 0);
        long now = time.toMillis(false);
        long localTimeSpent = now - entryStartTime;
        long allTimeSpent = LoggerPreferenceTool.getLong(context,"Prefer_" + context.toString() + "_time_spent", 0);
        allTimeSpent += localTimeSpent;

        // Both values are removed before reporting, so a later finish for this context without a
        // new starts reads defaults of 0.
        LoggerPreferenceTool.remove(context,"Prefer_" + context.toString() + "_last_start");
        LoggerPreferenceTool.remove(context,"Prefer_" + context.toString() + "_time_spent");

        YLogger.d(context, "timeSpent: " + String.valueOf(allTimeSpent));
        // Goes through the two-argument doTimingStatistics, so the record is dropped if the
        // manager was never created.
        doTimingStatistics(localEntryName, allTimeSpent);
    }

    /**
     * Keeps a JSON array of preference keys under "TimeLoggerKeys". If the stored text fails to
     * parse, the exception is printed and the list restarts empty, so the write below drops the
     * earlier keys. Duplicates are not checked, so calling starts twice for one context lists its
     * key twice.
     */
    public static void insertTimeLogKey(Context context, String key) {
        JSONArray temp = new JSONArray();
        try {
            String record = LoggerPreferenceTool.getString(context, "TimeLoggerKeys", "");
            if (record != null && !record.isEmpty()) {
                temp = new JSONArray(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        temp.put(key);
        LoggerPreferenceTool.putString(context,"TimeLoggerKeys", temp.toString());
    }

    /**
     * Removes every occurrence of key from the list, then removes the key's own preference. Does
     * nothing when no list is stored. If parsing fails, the list is left unchanged but the key's
     * preference is still removed.
     */
    public static void deleteTimeLogKey(Context context, String key) {
        if (LoggerPreferenceTool.contains(context,"TimeLoggerKeys")) {
            JSONArray temp = new JSONArray();
            try {
                String record = LoggerPreferenceTool.getString(context,"TimeLoggerKeys", "");
                if (record != null && !record.isEmpty()) {
                    temp = new JSONArray(record);
                }
                ArrayList<String> strings = new ArrayList<>();
                // An entry is kept when its string form differs from key, so a null key matches
                // nothing and every entry stays.
                for (int i = 0; i < temp.length(); i++) {
                    if (!temp.optString(i).equals(key)) {
                        strings.add(temp.optString(i));
                    }
                }
                LoggerPreferenceTool.putString(context,"TimeLoggerKeys", new JSONArray(strings).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoggerPreferenceTool.remove(context, key);
        }
    }

    /**
     * Removes each listed preference, then stores an empty array as the list. If the stored list
     * does not parse, nothing is removed and the list stays as it was.
     */
    public static void deleteAllTimeLogKey(Context context) {
        if (LoggerPreferenceTool.contains(context,"TimeLoggerKeys")) {
            JSONArray temp = new JSONArray();
            try {
                String record = LoggerPreferenceTool.getString(context,"TimeLoggerKeys", "");
                if (record != null && !record.isEmpty()) {
                    temp = new JSONArray(record);
                }
                // Never filled; it only serves to write "[]" back.
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < temp.length(); i++) {
                    LoggerPreferenceTool.remove(context, temp.optString(i));
                }
                LoggerPreferenceTool.putString(context,"TimeLoggerKeys", new JSONArray(strings).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于在activity中做事件统计.
     */
    public static void doEventStatistics(String category, String action, String type,
                                         String url, String des, String q) {
        // Passes null for infoid, tab and version, and the nine-argument form then leaves those
        // keys out.
        doEventStatistics(category, action, type, url, des, q, null, null, null);
    }

    public static void doEventStatistics(String category, String action,
                                         String type, String url) {
        doEventStatistics(category, action, type, url, null, null);
    }

    /**
     * Each shorter overload fills the missing fields with null and ends in the nine-argument
     * method.
     */
    public static void doEventStatistics(String category, String action, String type) {
        doEventStatistics(category, action, type, null);
    }

    /**
     * Records an event with style, type, infoid and version, each only when non-empty, and passes
     * it to push on the caller's thread.
     */
    public static void doEventNewStatistics(String category, String action, String style, String type,
                                            String infoId, String version) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                // A null action leaves the key out, since the JSON library removes a key whose
                // value is null.
                json.put("action", action);
                if (!TextUtils.isEmpty(style)) {
                    json.put("style", style);
                }
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
                if (!TextUtils.isEmpty(infoId)) {
                    json.put("infoid", infoId);
                }
                if (!TextUtils.isEmpty(version)) {
                    json.put("version", version);
                }
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
                String time = formatNow();
                json.put("date", time);
            } catch (Exception e) {
            }
            // Any exception while filling fields is swallowed, and the object built so far is
            // still pushed.
            statistics.push(json.toString());
        }
    }

    /**
     * Passes null for style, type, infoid and version, so only action, app, abtest and date can
     * appear.
     */
    public static void doAppEventStatistics(String category, String action, String appPackageName) {
        appEventStatistics(category, action, null, null, null, null, appPackageName);
    }

    /**
     * Same fields as doEventNewStatistics, plus "app" holding the package name when it is
     * non-empty.
     */
    public static void appEventStatistics(String category, String action, String style, String type,
                                          String infoId, String version, String appPackageName) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("action", action);
                if (!TextUtils.isEmpty(appPackageName)) {
                    json.put("app", appPackageName);
                }
                if (!TextUtils.isEmpty(style)) {
                    json.put("style", style);
                }
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
                if (!TextUtils.isEmpty(infoId)) {
                    json.put("infoid", infoId);
                }
                if (!TextUtils.isEmpty(version)) {
                    json.put("version", version);
                }
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
                String time = formatNow();
                json.put("date", time);
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * Builds the same record as doEventNewStatistics but passes it to updateLog instead of push,
     * directly on the calling thread. onlineLog, by contrast, runs updateLog in a background task.
     */
    public static void doOnlineEventNewStatistics(String category, String action, String style, String type,
                                                  String infoId, String version) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("action", action);
                if (!TextUtils.isEmpty(style)) {
                    json.put("style", style);
                }
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
                if (!TextUtils.isEmpty(infoId)) {
                    json.put("infoid", infoId);
                }
                if (!TextUtils.isEmpty(version)) {
                    json.put("version", version);
                }
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
                String time = formatNow();
                json.put("date", time);
            } catch (Exception e) {
            }
            statistics.updateLog(json.toString());
        }
    }

    /**
     * Every shorter doEventStatistics overload ends here; each optional field is written only when
     * it is neither null nor empty.
     */
    public static void doEventStatistics(String category, String action,
                                         String type, String url, String des, String q, String infoid, String tab, String version) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("action", action);
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
                if (!TextUtils.isEmpty(url)) {
                    json.put("url", url);
                }
                if (!TextUtils.isEmpty(des)) {
                    json.put("des", des);
                }
                if (!TextUtils.isEmpty(q)) {
                    json.put("q", q);
                }
                if (!TextUtils.isEmpty(infoid)) {
                    json.put("infoid", infoid);
                }
                if (!TextUtils.isEmpty(version)) {
                    json.put("version", version);
                }
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
                if (!TextUtils.isEmpty(tab)) {
                    json.put("tab", tab);
                }
                String time = formatNow();
                json.put("date", time);
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * Each shorter form fills the missing arguments with null and ends in the seven-argument
     * doPageViewStatistics.
     */
    public static void doPageViewStatistics(String show) {
        doPageViewStatistics(show, null, null);
    }

    /**
     * Leaves out type, url, des and duration, keeping only show, infoid and the shared fields.
     */
    public static void doPageViewStatistics(String show, String infoId) {
        doPageViewStatistics(show, null, null, null, null, infoId, null);
    }

    public static void doPageViewStatistics(String show, String type, String url) {
        doPageViewStatistics(show, type, url, null, null);
    }

    public static void doPageViewStatistics(String show, String type, String url, String des, Long duration) {
        doPageViewStatistics(show, type, url, des, duration, null, null);
    }

    /**
     * 资讯离线统计
     */
    public static void infolineShownStats(String infoid, String style, String version) {
        JSONObject j = null;
        try {
            // The whole chain must finish before j is assigned. A JSONException inside it
            // therefore leaves j null, and log below records nothing. A null infoid, version or
            // style simply leaves that key out.
            j = new JSONObject().put("show", "infoline_shown").put("infoid", infoid).put("version", version).put("date", formatNow()).put("style", style);
            if(!TextUtils.isEmpty(IS_ABTEST)){
                j.put("abtest", IS_ABTEST);
            }
        } catch (JSONException e) {
        }
        // log checks the manager, so this also does nothing before init.
        log(j);
    }

    /**
     * 资讯在线统计
     * the only difference between {@link #infolineShownStats} and this is that this one is sent online
     */
    public static void infolineShownStatsOnline(String infoid, String style, String version) {
        JSONObject j = null;
        try {
            j = new JSONObject().put("show", "online_infoline_shown").put("infoid", infoid).put("version", version).put("date", formatNow()).put("style", style);
            if(!TextUtils.isEmpty(IS_ABTEST)){
                j.put("abtest", IS_ABTEST);
            }
        } catch (JSONException e) {
        }
        // Goes through onlineLog rather than log, so the record reaches updateLog on a background
        // thread.
        onlineLog(j);
    }

    /**
     * Sends one record to updateLog off the calling thread through an AsyncTask. It returns at
     * once, and no result is reported back when the task ends. AsyncTask.execute is expected to be
     * called from the main thread.
     */
    public static void onlineLog(final JSONObject j) {
        if (statistics == null || j == null)
            return;
        new AsyncTask<JSONObject, Void, Void>() {
            @Override
            public Void doInBackground(JSONObject... params) {
                if(params[0] != null){
                    statistics.updateLog(params[0].toString());
                }
                return null;
            }
        }.execute(j);
    }

    /**
     * Common sink for prebuilt records, used by infolineShownStats and Log.commit; a null object
     * or a missing manager is ignored.
     */
    public static void log(JSONObject j) {
        if (statistics != null && j != null) {
            statistics.push(j.toString());
        }
    }

    /**
     * show is always written. duration is written only when non-null, so 0 is reported but null is
     * not.
     */
    public static void doPageViewStatistics(String show, String type,
                                            String url, String des, Long duration, String infoid, String version) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("show", show);
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
                if (!TextUtils.isEmpty(url)) {
                    json.put("url", url);
                }
                if (!TextUtils.isEmpty(des)) {
                    json.put("des", des);
                }
                if (duration != null) {
                    json.put("duration", duration);
                }
                if (!TextUtils.isEmpty(infoid)) {
                    json.put("infoid", infoid);
                }
                if (!TextUtils.isEmpty(version)) {
                    json.put("version", version);
                }
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
                String time = formatNow();
                json.put("date", time);
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * 统计系统崩溃状态.
     *
     * @param des
     * 原始的异常错误消息
     */
    public static void doCrashStatistics(String des) {
        // des is put without an empty check, so an empty message is kept as "" while null leaves
        // the key out.
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("other", "crash");
                json.put("des", des);
                String time = formatNow();
                json.put("date", time);
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * duration is a primitive here and is always written, even when 0.
     */
    public static void doWebStatistics(String url, long duration) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("other", "web");
                json.put("url", url);
                json.put("duration", duration);
                String time = formatNow();
                json.put("date", time);
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * Free-form record keyed by "other"; as in the crash record, des is written without an empty
     * check.
     */
    public static void doOtherStatistics(String other, String des) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("other", other);
                json.put("des", des);
                String time = formatNow();
                json.put("date", time);
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * 用于记录app生命周期的时间统计
     * @param other
     * 应该填写键的唯一名，例如 活动类名_时间 (建议真机下携带时间戳)
     * @param duration
     * 所测得的时长
     */
    public static void doTimingStatistics(String other, long duration) {
        // finish calls this with the screen name and its total time spent.
        doTimingStatistics(other, duration, null, null, null, null, null);
    }

    public static void doTimingStatistics(String other, long duration, String infoid, String version) {
        doTimingStatistics(other, duration, null, null, null, infoid, version);
    }

    /**
     * 通用化的时间统计
     *
     * @param other     汇报的关键词
     * @param duration  时间
     * @param q         查词键值
     * @param type      统计类型
     * @param des       描述
     */
    public static void doTimingStatistics(String other, long duration, String q, String type, String des) {
        doTimingStatistics(other, duration, q, type, des, null, null);
    }

    /**
     * Every doTimingStatistics overload ends here. other and duration are always written; q, type,
     * des, infoid and version only when non-empty.
     */
    public static void doTimingStatistics(String other, long duration, String q, String type, String des, String infoid, String version) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("other", other);
                json.put("duration", duration);
                if (!TextUtils.isEmpty(q)) {
                    json.put("q", q);
                }
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
                if (!TextUtils.isEmpty(des)) {
                    json.put("des", des);
                }
                if (!TextUtils.isEmpty(infoid)) {
                    json.put("infoid", infoid);
                }
                if (!TextUtils.isEmpty(version)) {
                    json.put("version", version);
                }
                String time = formatNow();
                json.put("date", time);
                if (!TextUtils.isEmpty(IS_ABTEST)) {
                    json.put("abtest", IS_ABTEST);
                }
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * Uses its own keys (actionName, actionValue, bookId) and, unlike every other record here,
     * never adds abtest.
     */
    public static void doBookInnerEventStatistics(String category, String bookId,
                                                  String actionName, String actionValue) {
        if (statistics != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("actionName", actionName);
                if (!TextUtils.isEmpty(actionValue)) {
                    json.put("actionValue", actionValue);
                }
                if (!TextUtils.isEmpty(bookId)) {
                    json.put("bookId", bookId);
                }
                String time = formatNow();
                json.put("date", time);
            } catch (Exception e) {
            }
            statistics.push(json.toString());
        }
    }

    /**
     * Force the statistics manager to upload statistics on a certain occasion<br/>
     * 手动让统计模块马上上传
     */
    public static void force() {
        // Like checkAndUpload below, this is ignored until init has created the manager.
        if (statistics != null)
            statistics.force();
    }

    /**
     * Check if any saved logs should be sent
     */
    public static void checkAndUpload() {
        if (statistics != null) {
            statistics.checkAndUpload();
        }
    }

    /**
     * Each call returns a new builder, and nothing is sent until commit is called.
     */
    public static Log makeLog() {
        return new Log();
    }

    /**
     * Chained builder for one record: each log method sets one key and returns the same Log, so a
     * later call for the same key replaces the earlier value. json is public and stays mutable
     * after commit, so a second commit sends it again with a new date.
     */
    public static class Log {
        public JSONObject json;

        public Log() {
            this.json = new JSONObject();
        }

        /**
         * As in every log method below, a JSONException is printed and the chain continues with
         * the key unchanged.
         */
        public Log logAction(String action) {
            try {
                json.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Log logType(String type) {
            try {
                json.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Log logShow(String query) {
            try {
                json.put("show", query);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Log logOther(String query) {
            try {
                json.put("other", query);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Log logCount(String query) {
            try {
                json.put("count", query);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Adds abtest when set and the current date, then hands the record to Stats.log, which
         * drops it if init has not run. An empty builder still sends a record holding only these
         * keys.
         */
        public void commit() {
            try {
                if (!TextUtils.isEmpty(Stats.IS_ABTEST)) {
                    json.put("abtest", Stats.IS_ABTEST);
                }
                String time = Stats.formatNow();
                json.put("date", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Stats.log(json);
        }

        /**
         * Writes the record to YLogger first, so the logged text lacks the abtest and date keys
         * that commit adds afterwards. A failure in the debug log is printed and does not stop the
         * commit.
         */
        public void commitWithLog(Object object) {
            try {
                YLogger.d(object, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            commit();
        }
    }

}

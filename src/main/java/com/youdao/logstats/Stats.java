/*
 * Collects app statistics as flat string maps and hands them to YDLogTracker. init must run first:
 * it stores the abtest tag, builds the default and community upload servers and initialises the
 * tracker with a 50-entry upload threshold. Every recording method builds a new HashMap, adds its
 * optional fields only when non-empty, stamps a "date" string from currentDateTime and passes the
 * map to YDLogTracker.doEvent. The community and timing methods also send that same map under the
 * community server key. The static abtest field is the only mutable state the methods share.
 */
package com.youdao.logstats;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.logstats.manager.LogConfig;
import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.Server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 统计接口
 *
 */
public class Stats {
    private static final int MIN_NUM = 50;
    /**
     * Key under which init registers the community server, and under which the community and
     * timing methods send their second copy of each event.
     */
    private static final String STATS_COMMUNITY_KEY = "community_stats_key";

    /**
     * 事件统计类型，决定统计值所使用的字段名
     */
    public static enum StatsType {
        action, click, other
    }

    /**
     * Initialize the log module
     *
     * @param context  The activity Context
     */
    public static void init(Context context, String defaultUrl, String communityUrl, Map<String,String> getParams, String product, String dbname , String abtest) {
        // Stored before the tracker is set up so later event methods can attach it; a null or
        // empty value means no abtest key is ever sent.
        Stats.abtest = abtest;
        // A non-null caller map is written into directly, so it gains the category and method
        // entries; the same map object is then handed to both servers.
        if (getParams == null)
            getParams = new HashMap<>();
        getParams.put("category", product);
        getParams.put("method", "batchLog");
        Server defaultServer = new Server(defaultUrl);
        defaultServer.setParams(getParams);
        defaultServer.setDataKey("batchLog");
        // Only the default server gets a count key; the community server is given the batch data
        // key alone.
        defaultServer.setDataNumKey("count");

        Server communityServer = new Server(communityUrl);
        communityServer.setParams(getParams);
        communityServer.setDataKey("batchLog");

        // Both servers are registered before build, and the database name is taken from dbname
        // unchanged.
        LogConfig config = new LogConfig.Builder(context)
                .setDefaultServer(defaultServer)
                .addServer(STATS_COMMUNITY_KEY, communityServer)
                .setLogDBName(dbname)
                .setUploadMinNum(MIN_NUM)
                        //设置默认的log上传条数阈值
                .build();

        YDLogTracker.init(config);
    }

    /**
     * 设置log上传监听器，在log上传的时候可以进行一些操作.
     * @param listener
     */
    public static void setLogUploadListener(YDLogTracker.LogUploadListener listener) {
        YDLogTracker.setLogUploadListener(listener);
    }

    /**
     * Set only by init and read by every event method except the StatsType overload; it stays null
     * if init was never called.
     */
    private static String abtest;

    /**
     * 通过事件的方式统计进入该分支次数，积攒一定数量后上传
     *
     * @param type 页面上该元素所代表的统计类型
     * @param label 统计事件类型的属性
     */
    public static void doEventStatistics(StatsType type, String label) {

        // Null or empty labels are dropped without recording anything, so this overload never
        // sends an empty label value.
        if (TextUtils.isEmpty(label))
            return;

        Map<String, String> data = new HashMap<String, String>();
        // type must be non-null, as switching on a null enum throws NullPointerException; the
        // constant's name becomes the key, so (click, "share") yields {click=share, date=...}. The
        // default branch is not reached by the three current values.
        switch (type) {
            case action:
                data.put("action", label);
                break;
            case click:
                data.put("click", label);
                break;
            case other:
                data.put("other", label);
                break;
            default:
                break;
        }

        data.put("date", currentDateTime());

        YDLogTracker.doEvent(data);

    }

    /**
     * 通过事件的方式统计进入该分支次数，积攒一定数量后上传
     *
     * @param category 分类（未上报）
     * @param action 动作
     * @param label 类型
     */
    public static void doEventStatistics(String category, String action, String label) {

        // category is accepted but never put in the map; action is stored even when null or empty,
        // while label goes under the "type" key only when non-empty.
        Map<String, String> data = new HashMap<String, String>();
        data.put("action", action);
        if (!TextUtils.isEmpty(label))
            data.put("type", label);
        if (!TextUtils.isEmpty(abtest)) {
            data.put("abtest", abtest);
        }
        data.put("date", currentDateTime());

        YDLogTracker.doEvent(data);


    }

    /**
     * 用于统计词典内部社区数据
     *
     * @param community
     *            社区
     * @param action
     *            动作,如:点击、进入页面、离开页面
     * @param source
     *            标签
     */
    public static void doCommunityStatistics(String community, String action, String source) {
        // Delegates with style, id and length as null, so the map holds only community, action,
        // source, abtest and date.
        doCommunityStatistics(community, action, null, null, null, source);
    }

    /**
     * 用于统计词典内部社区数据
     *
     * @param community
     *            社区
     * @param action
     *            动作,如:点击、进入页面、离开页面
     * @param style
     *            样式
     * @param id
     *            对帖子ID/收藏ID/朗读ID/分享ID/投票ID/搜索
     * @param length
     *            发帖长度/朗读文本长度
     * @param source
     *            标签
     */
    public static void doCommunityStatistics(String community, String action, String style, String id, String length,
                                             String source) {
        // community and action are always stored, even if empty; the optional fields are skipped
        // when null or empty, and length is sent under "sound_length".
        Map<String, String> data = new HashMap<String, String>();
        data.put("community", community);
        data.put("action", action);
        if (!TextUtils.isEmpty(style))
            data.put("style", style);
        if (!TextUtils.isEmpty(id))
            data.put("id", id);
        if (!TextUtils.isEmpty(length))
            data.put("sound_length", length);
        if (!TextUtils.isEmpty(abtest)) {
            data.put("abtest", abtest);
        }
        if (!TextUtils.isEmpty(source))
            data.put("source", source);
        data.put("date", currentDateTime());
        // The identical map is passed twice: once for the default server and once under the
        // community server key.
        YDLogTracker.doEvent(data);
        YDLogTracker.doEvent(STATS_COMMUNITY_KEY, data);
    }

    /**
     * 用于统计朗读、收藏打点信息
     *
     * @param community
     *            社区
     * @param action
     *            动作,如:点击、进入页面、离开页面
     * @param style
     *            样式
     * @param url
     *            对帖子ID/收藏ID/朗读ID/分享ID/投票ID
     * @param replyto
     *            回复跟帖id
     * @param length
     *            发帖长度
     * @param source
     *            标签
     */
    public static void doCommunityStatistics(String community, String action, String style, String url, String replyto,
                                             String length, String source) {
        // Same layout as the six-argument overload, except the identifier goes under "url" and the
        // reply id under "replyto".
        Map<String, String> data = new HashMap<String, String>();
        data.put("community", community);
        data.put("action", action);
        if (!TextUtils.isEmpty(style))
            data.put("style", style);
        if (!TextUtils.isEmpty(url))
            data.put("url", url);
        if (!TextUtils.isEmpty(replyto))
            data.put("replyto", replyto);
        if (!TextUtils.isEmpty(length))
            data.put("sound_length", length);
        if (!TextUtils.isEmpty(abtest)) {
            data.put("abtest", abtest);
        }
        if (!TextUtils.isEmpty(source))
            data.put("source", source);
        data.put("date", currentDateTime());
        YDLogTracker.doEvent(data);
        YDLogTracker.doEvent(STATS_COMMUNITY_KEY, data);
    }

    /**
     * 用于统计词典内部社区数据
     *
     * @param community
     *            社区
     * @param duration
     *            停留时常
     * @param source
     *            标签
     */
    public static void doTimingCommunityStatistics(String community, long duration, String source) {
        // Delegates with every optional field null, leaving community, duration, source, abtest
        // and date in the map.
        doTimingCommunityStatistics(community, duration, null, null, null, null, null, source);
    }

    /**
     * 用于统计词典内部社区数据
     *
     * @param community
     *            社区
     * @param duration
     *            停留时常
     * @param style
     *            入口:首页banner/首页焦点图/推送/其他
     * @param type
     *            区域:最新/最热/推荐/其他
     * @param des
     *            具体位置
     * @param infoid
     *            帖子id
     * @param version
     *            词典版本号
     * @param source
     *            标签
     */
    public static void doTimingCommunityStatistics(String community, long duration, String style, String type,
                                                   String des, String infoid, String version, String source) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("community", community);
        // duration is stored as its decimal text with no unit conversion, so 1500 becomes "1500".
        data.put("duration", String.valueOf(duration));
        if (!TextUtils.isEmpty(type))
            data.put("type", type);
        if (!TextUtils.isEmpty(style))
            data.put("style", style);
        if (!TextUtils.isEmpty(des))
            data.put("des", des);
        if (!TextUtils.isEmpty(infoid))
            data.put("infoid", infoid);
        if (!TextUtils.isEmpty(version))
            data.put("version", version);
        if (!TextUtils.isEmpty(abtest)) {
            data.put("abtest", abtest);
        }
        if (!TextUtils.isEmpty(source))
            data.put("source", source);
        data.put("date", currentDateTime());
        YDLogTracker.doEvent(data);
        YDLogTracker.doEvent(STATS_COMMUNITY_KEY, data);
    }

    /**
     * 用于统计在各页面停留时间
     *
     * @param pageName
     *            页面名
     * @param duration
     *            停留毫秒数
     */
    public static void doTimingStatistics(String pageName, long duration) {
        doTimingStatistics(pageName, duration, null, null, null, null, null);
    }

    /**
     * 用于统计在各页面停留时间
     *
     * @param pageName
     *            页面名
     * @param duration
     *            停留毫秒数
     * @param query
     *            搜索关键字， 最终用于获取搜索流量
     * @param type
     *            区域:最新/最热/推荐/其他
     * @param des
     *            具体位置
     * @param infoid
     *            帖子id
     * @param version
     *            词典版本号
     */
    public static void doTimingStatistics(String pageName, long duration, String query, String type, String des,
                                          String infoid, String version) {
        Map<String, String> data = new HashMap<String, String>();
        // The page name is stored under the "other" key, the same key StatsType.other uses, and
        // query is sent under "q".
        data.put("other", pageName);
        data.put("duration", String.valueOf(duration));
        if (!TextUtils.isEmpty(query))
            data.put("q", query);
        if (!TextUtils.isEmpty(type))
            data.put("type", type);
        if (!TextUtils.isEmpty(des))
            data.put("des", des);
        if (!TextUtils.isEmpty(infoid))
            data.put("infoid", infoid);
        if (!TextUtils.isEmpty(version))
            data.put("version", version);
        if (!TextUtils.isEmpty(abtest)) {
            data.put("abtest", abtest);
        }
        data.put("date", currentDateTime());
        // Page timings go to the community server key as well as the default one, like the
        // community methods.
        YDLogTracker.doEvent(data);
        YDLogTracker.doEvent(STATS_COMMUNITY_KEY, data);
    }

    /**
     * 释放资源
     */
    public static void release() {
        // Teardown is left entirely to YDLogTracker.release.
        YDLogTracker.release();
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not safe to share across
     * threads; Locale.US keeps the digits ASCII, and the pattern gives local time in the default
     * time zone to the second, a 19-character string of date, space and time.
     */
    private static String currentDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        return simpleDateFormat.format(new Date());
    }

}

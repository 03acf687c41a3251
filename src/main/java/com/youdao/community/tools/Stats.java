/*
 * Forwards the community's log events to com.youdao.logstats.Stats. Most overloads pass their
 * arguments on unchanged; the others rearrange or drop fields before passing them on.
 */
package com.youdao.community.tools;

/**
 * The community's log events, handed to logstats.Stats.
 */
public class Stats {

    public static void doCommunityStatistics(String community, String action, String source) {
        com.youdao.logstats.Stats.doCommunityStatistics(community, action, source);
    }

    /**
     * The post id is logged as the event's id when one is given; the channel is not logged.
     */
    public static void doCommunityStatistics(String community, String action, String style, String id, String length,
                                             String source, String channel, String postId) {
        // Example: id "12" with postId "34" logs "34"; with postId null it logs "12".
        com.youdao.logstats.Stats.doCommunityStatistics(community, action, style, postId != null ? postId : id, length, source);
    }

    public static void doCommunityShareStatistics(String community, String action, String postId, String style,
                                                  String source) {
        // Reuses the general event logger with postId in the id slot and no length.
        com.youdao.logstats.Stats.doCommunityStatistics(community, action, style, postId, null, source);
    }

    public static void doTimingCommunityStatistics(String community, long duration, String source) {
        com.youdao.logstats.Stats.doTimingCommunityStatistics(community, duration, source);
    }

    public static void doTimingCommunityStatistics(String community, long duration, String style, String type,
                                                   String des, String infoid, String version, String source) {
        // All eight values are passed on unchanged and in the same order.
        com.youdao.logstats.Stats.doTimingCommunityStatistics(community, duration, style, type, des, infoid, version, source);
    }
}

package com.youdao.community.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.youdao.community.context.CommunityContext;
import com.youdao.community.tools.Stats;

import java.io.File;

/**
 * Names for the community logs: the page a URL shows, its content, the kind of a post, and the
 * time spent in the community screens.
 */
public class CommunityLogUtil {

    private static long sStartTime;

    /**
     * A community screen came to the front.
     */
    public static void startUse() {
        sStartTime = System.currentTimeMillis();
    }

    /**
     * The screen left the front: the time since startUse is logged as community use.
     */
    public static void endUse() {
        if (sStartTime > 0) {
            Stats.doTimingCommunityStatistics("community_use", System.currentTimeMillis() - sStartTime,
                    CommunityContext.getInstance().getSource());
            sStartTime = 0;
        }
    }

    /**
     * The page name: "post_detail" for ".../wenda/post_detail.html?id=3"; null without a URL.
     */
    public static String getLogStringByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The page and its query without where the bundle lies: "wenda/post_detail.html?id=3".
     */
    public static String getContentUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("/wenda/");
        return index >= 0 ? url.substring(index + 1) : url;
    }

    /**
     * What a post holds, as "text", "image" and "audio" joined with "_" ("text_audio").
     */
    public static String getPostStyle(File image, File audio, String text) {
        StringBuilder style = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            style.append("text");
        }
        if (image != null) {
            style.append(style.length() > 0 ? "_" : "").append("image");
        }
        if (audio != null) {
            style.append(style.length() > 0 ? "_" : "").append("audio");
        }
        return style.toString();
    }
}

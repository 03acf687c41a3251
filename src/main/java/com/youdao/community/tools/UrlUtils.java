package com.youdao.community.tools;

import android.app.Activity;
import android.net.Uri;
import android.view.WindowManager;

import java.util.Map;

public class UrlUtils {

    /**
     * The URL with each parameter added to its query, encoded.
     */
    public static String getUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * The URL with the value of each "key=" parameter set to value.
     */
    public static String replaceParams(String url, String key, String value) {
        return url.replaceAll("([?&]" + java.util.regex.Pattern.quote(key) + "=)[^&#]*", "$1" + java.util.regex.Matcher.quoteReplacement(value));
    }

    /**
     * Keeps the screen on while recording; does nothing without an activity.
     */
    public static void enableScreenAlwaysOn(Activity activity, boolean on) {
        if (activity == null) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

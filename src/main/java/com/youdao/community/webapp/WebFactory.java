/*
 * Builds the launch intents for the web screens. Options is the serializable configuration carried
 * in the intent extras. The start helpers wrap it through WebAppAgent for WebDefaultActivity,
 * while the community helpers target CommunityAppActivity, add a source extra and, when given a
 * url, turn on back navigation through web history.
 */
package com.youdao.community.webapp;

import android.content.Context;
import android.content.Intent;

import com.youdao.community.activity.CommunityAppActivity;

import java.io.Serializable;

/**
 * Generate intent for H5 activity to start.
 *
 */
public class WebFactory {


    /**
     * The %1$s slot takes a version string, and the leading space keeps it apart from the agent
     * string it is appended to.
     */
    public static final String DEFAULT_USER_AGENT_FORMAT = " youdaodict/0.0 (jsbridge/0.1; bigbang/%1$s)";

    /**
     * Every field is a String or boolean, so the whole object can go into an intent extra or a
     * fragment Bundle.
     */
    public static class Options implements Serializable {
        private static final long serialVersionUID = 2170830250451771457L;
        public String url;
        /**
         * Shows the action bar by default; isNoActionbar is true only when options exist and this
         * is false.
         */
        public boolean hasActionbar = true;
        /**
         * False by default, so back finishes the activity instead of walking web history.
         */
        public boolean shouldOverrideGoBack;
        public boolean hasInjectTransJS = false;
        public boolean hasBottomAD;
        public boolean resetCookies;// tag for resetCookies
        public String ua;
        public String goBackUrl;

        public Options(String url) {
            // Every new Options starts with the default suffix carrying version 1.1.0, and callers
            // may replace ua afterwards.
            this.ua = String.format(DEFAULT_USER_AGENT_FORMAT, "1.1.0");
            this.url = url;
        }
    }

    public static void startWebDefaultActivity(Context context, String url) {
        context.startActivity(WebAppAgent.getIntentWithOptions(context, new Options(url), WebDefaultActivity.class));
    }

    public static void startWebDefaultActivity(Context context, Options options) {
        context.startActivity(WebAppAgent.getIntentWithOptions(context, options, WebDefaultActivity.class));
    }

    /**
     * Targets WebDefaultActivity, the same class as the default helpers.
     */
    public static void startPostWebActivity(Context context, Options options) {
        context.startActivity(WebAppAgent.getIntentWithOptions(context, options, WebDefaultActivity.class));
    }

    public static void startPostWebActivity(Context context, String url) {
        context.startActivity(WebAppAgent.getIntentWithOptions(context, new WebFactory.Options(url), WebDefaultActivity
                .class));
    }


    public static void startCommunity(Context context, String url, String from, String goBackUrl) {
        Options opt = new Options(url);
        opt.goBackUrl = goBackUrl;
        opt.hasActionbar = true;
        opt.shouldOverrideGoBack = true;
        startCommunity(context, opt, from);
    }


    public static void startCommunity(Context context, String url, String from) {
        startCommunity(context, url, from, null);
    }

    /**
     * The given options are used as they are; only the url overloads force the community flags.
     */
    public static void startCommunity(Context context, Options options, String from) {
        Intent intent = WebAppAgent.getIntentWithOptions(context, options, CommunityAppActivity.class);
        intent.putExtra("source", from);
        context.startActivity(intent);
    }

    public static Intent getStartCommunityIntent(Context context, String url, String from) {
        return getStartCommunityIntent(context, url, from, null);
    }

    public static Intent getStartCommunityIntent(Context context, String url, String from, String goBackUrl) {
        Options opt = new Options(url);
        opt.goBackUrl = goBackUrl;
        opt.hasActionbar = true;
        opt.shouldOverrideGoBack = true;
        return getStartCommunityIntent(context, opt, from);
    }

    public static Intent getStartCommunityIntent(Context context, Options options, String from) {
        Intent intent = WebAppAgent.getIntentWithOptions(context, options, CommunityAppActivity.class);
        intent.putExtra("source", from);
        return intent;
    }
}

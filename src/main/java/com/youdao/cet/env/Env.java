/*
 * Holds the app-wide context and the one Agent built from it, and passes the Agent's device fields
 * to the login manager once at start. init must run before agent() or context() is used, or they
 * return null.
 */
package com.youdao.cet.env;

import android.content.Context;

import com.youdao.ydaccount.login.YDLoginManager;

public class Env {
    private static Context CONTEXT;
    private static Agent AGENT;

    public static void init(Context context) {
        CONTEXT = context;
        AGENT = new Agent(CONTEXT);
        YDLoginManager.getInstance(context)
                .setCommonInfo(AGENT.version(),
                        AGENT.keyFrom(),
                        AGENT.model(),
                        AGENT.mid(),
                        AGENT.imei(),
                        AGENT.vendor(),
                        AGENT.screen(),
                        AGENT.abtest());
    }

    public static Agent agent() {
        return AGENT;
    }

    public static Context context() {
        return CONTEXT;
    }

}

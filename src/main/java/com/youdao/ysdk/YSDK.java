package com.youdao.ysdk;

import android.content.Context;

/**
 * Holds the application context that the SDK's helpers (such as AudioPathUtil) work with.
 */
public class YSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}

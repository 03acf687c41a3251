package com.youdao.dict.resourcemanager.core.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ResourceManager";

    /**
     * On in test mode: then the steps are logged too, not only the errors.
     */
    public static boolean DEBUG = false;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

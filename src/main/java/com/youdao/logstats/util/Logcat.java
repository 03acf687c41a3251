/*
 * Forwards debug messages to Android's Log.d with the given tag.
 */
package com.youdao.logstats.util;

import android.util.Log;

public class Logcat {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

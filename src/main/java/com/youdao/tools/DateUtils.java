package com.youdao.tools;

public class DateUtils {

    /**
     * Now, in milliseconds since the epoch.
     */
    public static long getNowTimestamp() {
        return System.currentTimeMillis();
    }
}

/*
 * Stand-in for Vitamio's io.vov.vitamio.utils.StringUtils (not served by any registry): the time
 * formatting PlayerView calls.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Milliseconds as mm:ss, or hh:mm:ss from one hour on.
     */
    public static String generateTime(long time) {
        long seconds = time / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

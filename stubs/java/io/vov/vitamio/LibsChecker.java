/*
 * Stand-in for Vitamio's io.vov.vitamio.LibsChecker (not served by any registry). Vitamio checks
 * and unpacks its native decoder libraries here; the stand-in plays through the Android media
 * classes, which need none, so the libraries are always ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}

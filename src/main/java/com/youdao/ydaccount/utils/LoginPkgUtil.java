package com.youdao.ydaccount.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class LoginPkgUtil {

    /**
     * The version name of an installed package, or null when it is not installed.
     */
    public static String getPkgVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

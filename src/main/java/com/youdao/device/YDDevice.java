package com.youdao.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

public class YDDevice {

    /**
     * The metrics of the default display (the whole screen).
     */
    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * The metrics that the context's resources are laid out with.
     */
    public static DisplayMetrics getResourceDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * getResourceDisplayMetrics(context).density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / getResourceDisplayMetrics(context).density + 0.5f);
    }

    /**
     * The device id the app keeps under "deviceId" (the one Agent stores), made once from the
     * telephony id or a random UUID.
     */
    public static String getIMEI(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}

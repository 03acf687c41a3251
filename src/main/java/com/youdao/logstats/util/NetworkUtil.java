/*
 * Answers network questions for the log module: availability and Wi-Fi checks go to NetWorkUtils,
 * while getNetworkClass maps the active connection's type and mobile subtype to a short label.
 */
package com.youdao.logstats.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.youdao.tools.NetWorkUtils;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkUtils.isNetworkAvailable(context);
    }

    public static boolean isWiFi(Context context) {
        return NetWorkUtils.isConnectWifi(context);
    }

    /**
     * "wifi", "2g", "3g" or "4g" for the active network, "unknown" without one.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        // Wi-Fi is decided by connection type before any subtype is read.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Subtypes are grouped: the five listed ones give 2g, LTE gives 4g, and every other
        // subtype, newer ones included, falls through to 3g.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "3g";
        }
    }
}

/*
 * Gathers device and app facts once at construction: the package version, screen size, a stored or
 * generated device id, a fixed vendor, the chosen exam level and an A/B test tag. It turns them
 * into URL query parameters for requests. Two query strings are built lazily and cached. One
 * starts with '&' so it can be appended to an existing query, and one does not. readAbtest and
 * updateCourseType rebuild both caches after their inputs change. updateAbtest and updateNewUI
 * only write preferences, so the in-memory values change only when readAbtest runs afterwards.
 */
package com.youdao.cet.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youdao.tools.PreferenceUtil;
import com.youdao.tools.StringUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Agent {
    private Context mContext;
    private SharedPreferences mPrefs;
    private TelephonyManager telManager;
    private ConnectivityManager connManager;
    private String imei;
    /**
     * Field initializers run before the constructor body, so mid and model are already set before
     * the init calls. mid holds the OS release URL-encoded as UTF-8, or "" if encoding throws.
     */
    private String mid = encode(Build.VERSION.RELEASE);
    private String vendor;
    /**
     * Only letters, digits and ". _ - /" survive, and spaces become '_'. For example, "Moto G (4)"
     * becomes "Moto_G_4".
     */
    private String model = escapeSource(Build.MODEL);
    private PackageInfo packageInfo;
    private String screen;
    private int screenWidth;
    private int screenHeight;
    private String abtest;
    private boolean newUI;
    private String courseType;

    /**
     * Both caches stay null until the first getter call or the first explicit rebuild.
     */
    private String commonInfo;
    private String commonInfoWithoutAnd;

    Agent(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // initMisc runs first because it loads packageInfo, which version() and keyFrom() read.
        initMisc();
        initIMEI();
        initVendor();
        initCourseType();

        // Only the tag is read here. newUI keeps its default of false until readAbtest runs.
        abtest = mPrefs.getString("abtest", null);
    }

    /**
     * Built on the first call and then reused. A later change to abtest or courseType appears only
     * after readAbtest or updateCourseType rebuilds it. The result looks like
     * "&keyfrom=cet.<versionName>.android&courseType=cet4&model=...&screen=1080x1920".
     */
    public String getCommonInfo() {
        if (commonInfo == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
            // courseType is appended without encoding because it can only be "cet4" or "cet6".
            sb.append("&courseType=").append(courseType);
            sb.append("&model=").append(URLEncoder.encode(model()));
            sb.append("&mid=").append(URLEncoder.encode(mid()));
            sb.append("&imei=").append(URLEncoder.encode(imei()));
            sb.append("&vendor=").append(URLEncoder.encode(vendor()));
            sb.append("&screen=").append(URLEncoder.encode(screen()));
            // The abtest pair appears only when the stored tag is neither null nor empty.
            if (!TextUtils.isEmpty(abtest)) {
                sb.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfo = sb.toString();
        }
        return commonInfo;
    }

    /**
     * Same pairs as getCommonInfo, but the first one has no leading '&', so the result can serve
     * as a whole query after '?'. It has its own cache, independent of commonInfo.
     */
    public String getCommonInfoWithoutAnd() {
        if (commonInfoWithoutAnd == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
            sb.append("&courseType=").append(courseType);
            sb.append("&model=").append(URLEncoder.encode(model()));
            sb.append("&mid=").append(URLEncoder.encode(mid()));
            sb.append("&imei=").append(URLEncoder.encode(imei()));
            sb.append("&vendor=").append(URLEncoder.encode(vendor()));
            sb.append("&screen=").append(URLEncoder.encode(screen()));
            if (!TextUtils.isEmpty(abtest)) {
                sb.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfoWithoutAnd = sb.toString();
        }
        return commonInfoWithoutAnd;
    }

    /**
     * Appends to the caller's list, and a null list is ignored. Unlike the cached strings, this
     * adds appVer and leaves out courseType and abtest.
     */
    public void wrapCommonInfo(List<NameValuePair> params) {
        if (params != null) {
            params.add(new BasicNameValuePair("appVer", URLEncoder.encode(version())));
            params.add(new BasicNameValuePair("keyfrom", URLEncoder.encode(keyFrom())));
            params.add(new BasicNameValuePair("model", URLEncoder.encode(model())));
            params.add(new BasicNameValuePair("mid", URLEncoder.encode(mid())));
            params.add(new BasicNameValuePair("imei", URLEncoder.encode(imei())));
            params.add(new BasicNameValuePair("vendor", URLEncoder.encode(vendor())));
            params.add(new BasicNameValuePair("screen", URLEncoder.encode(screen())));
        }
    }

    /**
     * Same build as getCommonInfo, but unconditional, so it overwrites any cached value.
     */
    private void updateCommonInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&courseType=").append(courseType);
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }

        commonInfo = sb.toString();

    }

    private void updateCommonInfoWithoutAnd() {
        StringBuffer sb = new StringBuffer();
        sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&courseType=").append(courseType);
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }

        commonInfoWithoutAnd = sb.toString();
    }

    /**
     * Reloads the tag and the newUI flag from preferences and rebuilds both cached strings. Call
     * it after updateAbtest or updateNewUI so the new values take effect in memory.
     */
    public void readAbtest() {
        abtest = mPrefs.getString("abtest", null);
        newUI = mPrefs.getBoolean("newui", false);
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

    public void updateAbtest(String abtest) {
        // commit writes synchronously. The abtest field and the caches keep their old values until
        // readAbtest.
        mPrefs.edit().putString("abtest", abtest).commit();
    }

    public boolean newUI() {
        return newUI;
    }

    public void updateNewUI(boolean newUI) {
        mPrefs.edit().putBoolean("newui", newUI).commit();
    }

    public String abtest() {
        return abtest;
    }

    public String imei() {
        return imei;
    }

    public PackageInfo pkgInfo() {
        return packageInfo;
    }

    public String version() {
        return packageInfo.versionName;
    }

    public String screen() {
        return screen;
    }

    public int screenWidth() {
        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public String vendor() {
        return vendor;
    }

    public String mid() {
        return mid;
    }

    public String model() {
        return model;
    }

    public String UA() {
        return "android";
    }

    /**
     * Returns "unknown" when there is no connectivity service or no active network. Wi-Fi maps to
     * "wifi". Mobile GPRS or EDGE maps to "2g", an unknown mobile subtype to "unknown", and any
     * other mobile subtype to "3g". Other network types return the platform's own type name.
     */
    public String network() {
        if (connManager == null) {
            return "unknown";
        }

        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null) {
            return "unknown";
        }

        String type = "unknown";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = "wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        type = "unknown";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "2g";
                        break;
                    default:
                        type = "3g";
                        break;
                }
                break;
            default:
                type = info.getTypeName();
                break;
        }

        return type;
    }

    /**
     * With versionName "2.0", for example, this yields "cet.2.0.android".
     */
    public String keyFrom() {
        return "cet." + version() + ".android";
    }

    // keeps letters, digits and ". _ - /", turns spaces into '_' and drops the rest
    private String escapeSource(String src) {
        // Characters outside the kept set are dropped silently, so an all-symbol model name yields
        // "".
        StringBuilder sb = new StringBuilder();
        char[] cs = src.toCharArray();
        for (char c : cs) {
            if (!(c >= 'a' && c <= 'z')
                    && !(c >= 'A' && c <= 'Z')
                    && !(c >= '0' && c <= '9')
                    && !(c == '.' || c == '_' || c == '-' || c == '/')) {
                if (c == ' ') {
                    sb.append('_');
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void initMisc() {
        try {
            // If the package lookup fails, the exception is only printed and packageInfo stays
            // null.
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // For a display 1080 pixels wide and 1920 high, screen becomes "1080x1920".
        screen = dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Returns "" when encoding throws, so mid is never null.
     */
    private String encode(String v) {
        String r = "";

        try {
            r = URLEncoder.encode(v, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * Prefers the id stored under "deviceId". Otherwise it falls back to the telephony device id,
     * then to a random UUID. The chosen value is saved so later launches reuse the same id.
     */
    private void initIMEI() {
        String tempDeviceId = mPrefs.getString("deviceId", null);

        if (tempDeviceId == null) {

            tempDeviceId = telManager.getDeviceId();
            if (tempDeviceId == null) {
                tempDeviceId = UUID.randomUUID().toString();
            }
            mPrefs.edit().putString("deviceId", tempDeviceId).commit();
        }

        imei = tempDeviceId;

    }

    private void initVendor() {
        vendor = "wechat";

        if (StringUtils.isEmpty(vendor)) {
            vendor = "EMPTY_VENDOR";
        }
    }


    /**
     * A stored level of 0 gives "cet4", and any other value gives "cet6". This alone does not
     * rebuild the cached strings.
     */
    public void initCourseType() {
        int cetChoose = PreferenceUtil.getInt("pref_cet_chose", 0);
        courseType = cetChoose == 0 ? "cet4" : "cet6";

    }

    /**
     * Call this after the level preference changes. It re-reads the level and rebuilds both cached
     * query strings.
     */
    public void updateCourseType() {
        initCourseType();
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

}

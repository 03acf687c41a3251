package com.youdao.ydaccount.internet;

import android.text.TextUtils;

import com.youdao.ydaccount.utils.StringUtil;

/**
 * The app's common query parameters; toString gives them as "&version=..&keyfrom=..", ready to
 * append to an account URL. Values not set are left out.
 */
public class CommonInfo {
    private static CommonInfo sInstance;

    private String version;
    private String keyfrom;
    private String model;
    private String mid;
    private String imei;
    private String vendor;
    private String screen;
    private String abtest;

    public static synchronized CommonInfo getInstance() {
        if (sInstance == null) {
            sInstance = new CommonInfo();
        }
        return sInstance;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setKeyfrom(String keyfrom) {
        this.keyfrom = keyfrom;
    }

    public String getKeyfrom() {
        return keyfrom;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setAbtest(String abtest) {
        this.abtest = abtest;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "version", version);
        append(sb, "keyfrom", keyfrom);
        append(sb, "model", model);
        append(sb, "mid", mid);
        append(sb, "imei", imei);
        append(sb, "vendor", vendor);
        append(sb, "screen", screen);
        append(sb, "abtest", abtest);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append('&').append(key).append('=').append(StringUtil.URLEncodeUTF8(value));
        }
    }
}

/*
 * Defines the contract a host app implements to plug login, sharing, logging, user and device
 * info, and WebView hooks into the community screens. Abstract methods must be supplied by the
 * host. The boolean hooks default to false, which callers in this package read as "not handled",
 * so they fall back to their own activities. The void hooks default to doing nothing.
 */
package com.youdao.community.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;

import org.json.JSONObject;

public abstract class CommunityAdapter {

    /**
     * Takes two positional string arguments; for example, formatting with "app" and "2.0" gives
     * "app/2.0 (jsbridge/1.1)".
     */
    public static final String DEFAULT_USER_AGENT_FORMAT = "%1$s/%2$s (jsbridge/1.1)";

    /**
     * Set by CommunityAdapterWrapper.attach from the running package. It stays null if that lookup
     * fails, so getVersionName then returns null.
     */
    protected PackageInfo mPackageInfo;

    public abstract void login(Activity activity, int requestCode, String source);

    public abstract void share(Activity activity, int requestCode, ShareInfo shareInfo);

    public abstract void onShareResult(Intent data, CommunityYDKManager ydkManager, Message shareResponseMsg, String callbackMsg, String topicId, String sharetype);

    public String getVersionName() {
        return mPackageInfo != null ? mPackageInfo.versionName : null;
    }

    public abstract String getResourcePath();

    public abstract boolean shouldOverrideUrlLoading(WebView webView, String url, String keyfrom);

    public void onPageFinished(WebView webView, String url, @Nullable String goBackUrl) {
        //do nothing
    }

    public abstract void rlog(JSONObject json);

    public abstract String getExtraUA();

    public abstract CommonInfo getCommonInfo();

    public abstract UserInfo getUserInfo();

    /**
     * Return true only when the host has opened the screen itself; false lets CommunityContext
     * launch its built-in activity instead.
     */
    public boolean startCommunity(Context context, String source, String url, @Nullable String goBackUrl) {
        return false;
    }

    public boolean previewImage(Activity context, ImageInfo image) {
        return false;
    }

    public boolean startPost(Context context, String source, @Nullable String url, String channel, int requestCode, @Nullable String title, @Nullable String content) {
        return false;
    }

    public boolean startMessageCenter(Context context) {
        return false;
    }

    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void configWebView(WebView webview) {

    }

    public boolean startVoice(Context context, String url) {
        return false;
    }

    public boolean stopVoice(Context context, String url) {
        return false;
    }
}

/*
 * Null-safe proxy that forwards every community call to a host adapter given through attach, and
 * supplies fallbacks when none is attached. Until attach runs, each forwarded call does nothing or
 * returns false or null, and isLogin reports false. attach also sets up objects the package
 * shares: the application context, PreferenceUtil, an OkHttpDownloader and this app's PackageInfo.
 * A few methods add behavior on top of forwarding: getResourcePath trims a trailing separator, and
 * previewImage opens a built-in image pager when the host declines.
 */
package com.youdao.community.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;

import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ysdk.network.OkHttpDownloader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

class CommunityAdapterWrapper extends CommunityAdapter {
    /**
     * Host implementation, null until attach. Every forwarding method checks it, so calling attach
     * again switches all later calls to the new host.
     */
    private CommunityAdapter mAdapter;
    private Context mAppContext;
    protected OkHttpDownloader mOkHttpDownloader;

    /**
     * Keeps the application context rather than the passed object, so no Activity is held. If the
     * package lookup throws, the error is logged and mPackageInfo keeps its previous value.
     */
    public void attach(CommunityAdapter adapter, Context application) {
        mAdapter = adapter;
        mAppContext = application.getApplicationContext();
        PreferenceUtil.init(application);
        mOkHttpDownloader = new OkHttpDownloader(application);
        try {
            mPackageInfo = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommunityContext", "getPackageInfo", e);
        }
    }

    public OkHttpDownloader getOKHttpDownloader() {
        return mOkHttpDownloader;
    }

    public boolean isLogin() {
        // Asks the host for user info twice. The result is false when no host is attached or it
        // has no user info; otherwise it is the UserInfo's own login flag.
        return mAdapter != null && mAdapter.getUserInfo() != null ? mAdapter.getUserInfo().isLogin() : false;
    }

    public void login(Activity context, int requestCode, String source) {
        if (mAdapter != null) {
            mAdapter.login(context, requestCode, source);
        }
    }

    public void share(Activity context, int requestCode, ShareInfo shareInfo) {
        if (mAdapter != null) {
            mAdapter.share(context, requestCode, shareInfo);
        }
    }

    @Override
    public void onShareResult(Intent data, CommunityYDKManager ydkManager, Message shareResponseMsg, String callbackMsg, String topicId, String sharetype) {
        if (mAdapter != null) {
            mAdapter.onShareResult(data, ydkManager, shareResponseMsg, callbackMsg, topicId, sharetype);
        }
    }

    public String getResourcePath() {
        String path = null;
        if (mAdapter != null) {
            path = mAdapter.getResourcePath();
            // Drops exactly one trailing separator, e.g. "/sdcard/res/" becomes "/sdcard/res", so
            // callers can append "/wenda/..." without a doubled slash. A null from the host stays
            // null.
            if (path != null && path.endsWith(File.separator)) {
                path = path.substring(0, path.length() - 1);
            }
        }
        return path;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url, String keyfrom) {
        return mAdapter != null ? mAdapter.shouldOverrideUrlLoading(webView, url, keyfrom) : false;
    }

    public void onPageFinished(WebView webView, String url, @Nullable String goBackUrl) {
        if (mAdapter != null) {
            mAdapter.onPageFinished(webView, url, goBackUrl);
        }
    }

    public void rlog(JSONObject json) {
        if (mAdapter != null) {
            mAdapter.rlog(json);
        }
    }

    public String getExtraUA() {
        return mAdapter != null ? mAdapter.getExtraUA() : null;
    }

    public CommonInfo getCommonInfo() {
        return mAdapter != null ? mAdapter.getCommonInfo() : null;
    }

    public UserInfo getUserInfo() {
        return mAdapter != null ? mAdapter.getUserInfo() : null;
    }

    public boolean startCommunity(Context context, String source, String url, @Nullable String goBackUrl) {
        return mAdapter != null ? mAdapter.startCommunity(context, source, url, goBackUrl) : false;
    }

    /**
     * Overload with no go-back URL. It dispatches virtually, so on CommunityContext it reaches the
     * overriding four-argument startCommunity; the five-argument startPost below does the same.
     */
    public boolean startCommunity(Context context, String source, String url) {
        return startCommunity(context, source, url, null);
    }

    public boolean startPost(Context context, String source, @Nullable String url, String channel, int requestCode) {
        return startPost(context, source, url, channel, requestCode, null, null);
    }

    public boolean startPost(Context context, String source, @Nullable String url, String channel, int requestCode, @Nullable String title, @Nullable String content) {
        return mAdapter != null ? mAdapter.startPost(context, source, url, channel, requestCode, title, content) : false;
    }

    public boolean previewImage(Activity context, ImageInfo image) {
        // Falls back to the built-in ImagePagerActivity when no host is attached or the host
        // returns false, passing the current URL and the full URL list as extras. The method
        // returns true in both paths, so callers always treat the preview as handled.
        if (mAdapter == null || !mAdapter.previewImage(context, image)) {
            Intent intent = new Intent(context, ImagePagerActivity.class);
            String currentUrl = image.getCurrent();
            ArrayList<String> urls = image.getUrls();
            intent.putExtra("currentUrl", currentUrl);
            intent.putStringArrayListExtra("urls", urls);
            context.startActivity(intent);
            // Replaces the default activity transition with a cross-fade; it has to follow
            // startActivity to apply to that launch.
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return true;
    }

    public boolean startMessageCenter(Context context) {
        return mAdapter != null ? mAdapter.startMessageCenter(context) : false;
    }

    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        return mAdapter != null ? mAdapter.onActivityResult(context, requestCode, resultCode, data) : false;
    }

    @Override
    public void configWebView(WebView webview) {
        if (mAdapter != null) {
            mAdapter.configWebView(webview);
        }
    }

    @Override
    public boolean startVoice(Context context, String url) {
        return mAdapter != null ? mAdapter.startVoice(context, url) : false;
    }

    @Override
    public boolean stopVoice(Context context, String uuid) {
        return mAdapter != null ? mAdapter.stopVoice(context, uuid) : false;
    }
}

/*
 * Plain web activity with one WebView from its layout, default settings and no extra setup, plus a
 * bridge callback whose ajax requests run on a Volley queue owned by this activity.
 */
package com.youdao.community.webapp;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.youdao.community.CommunityManager;
import com.youdao.community.R;
import com.youdao.community.ydk.ajax.VolleyAjaxRequest;
import com.youdao.jssdk.HandlerCallback;

public class WebDefaultActivity extends WebAppBaseActivity {
    /**
     * Null until initViews runs; initWeb reads it through getWebView.
     */
    private WebView mWebView;
    private RequestQueue mRequestQueue;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web_app_base);
        mWebView = (WebView) findViewById(R.id.web_base);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected HandlerCallback getCallback() {
        // Builds a new callback on each call, sharing one Volley queue, and initWeb calls this
        // twice.
        if (mRequestQueue == null) {
            // Created lazily on the first call, during onCreate, and reused by every callback
            // built later.
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return new DefalutYDKCallback(this, CommunityManager.okHttpDownloader, new VolleyAjaxRequest(this, mRequestQueue));
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy; the check covers an activity that never built a
        // callback.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void initWebView() {

    }

    @Override
    protected boolean initWebSettings() {
        // false makes the base apply its default settings.
        return false;
    }

    @Override
    protected void configActionbar() {

    }
}

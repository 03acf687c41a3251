/*
 * Web activity like the default one, except that its client keeps every link inside this WebView
 * and retries local pages whose url has a fragment. The Volley queue for bridge ajax calls is
 * created on first use and stopped after the parent's onDestroy.
 */
package com.youdao.community.webapp;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.youdao.community.CommunityManager;
import com.youdao.community.R;
import com.youdao.community.ydk.ajax.VolleyAjaxRequest;
import com.youdao.jssdk.HandlerCallback;

public class WebPostActivity extends WebAppBaseActivity {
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
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return new DefalutYDKCallback(this, CommunityManager.okHttpDownloader, new VolleyAjaxRequest(this, mRequestQueue));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    @Override
    protected void initWebView() {
        // Runs after initWeb installs the TransJS client, so this client replaces it.
        getWebView().setWebViewClient(new LocalWebViewClient());
    }

    @Override
    protected boolean initWebSettings() {
        return false;
    }

    @Override
    protected void configActionbar() {

    }

    private class LocalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps navigation in this view rather than
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        // 本地文件带锚点加载失败时，先加载不带锚点的页面再重新加载原地址
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (failingUrl.startsWith("file:///") && failingUrl.contains("#")) {
                final int sdk = Integer.parseInt(Build.VERSION.SDK);
                if (sdk > 9) {
                    view.loadUrl(failingUrl.split("#")[0]);
                    try {
                        // Blocks the thread delivering the callback; an interrupt just ends the
                        // wait early.
                        Thread.sleep(400);
                    } catch (final InterruptedException e) {
                    }
                }
                // Reached on every matching failure, on any API level.
                view.loadUrl(failingUrl);
            }
        }

    }
}

/*
 * Drives WebView setup for the web activities as a template: after the parent onCreate loads the
 * options, initViews, initWeb and initData run in that order, and subclasses supply the WebView,
 * bridge callback, settings and extra setup. Back and the home item walk the WebView history when
 * the options ask for it.
 */
package com.youdao.community.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;

/**
 * Simple WebViewActivity for custom features...
 */
public abstract class WebAppBaseActivity extends WebAppBaseActionBarActivity {

    protected DictYDKManager mYdkmanager;

    @Override
    protected void initWhenCreate(Bundle savedInstanceState) {
        // initViews must run first, because initWeb calls getWebView and needs the view it
        // creates.
        initViews();
        initWeb();
        initData(savedInstanceState);
    }

    /**
     * init view when create Activity.
     */
    protected abstract void initViews();

    protected abstract HandlerCallback getCallback();

    /**
     * Init data & on view loaded.
     *
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract WebView getWebView();

    @SuppressLint("NewApi")
    private void initWeb() {
        // getCallback is called once for the test and again for the constructor, so a subclass
        // that builds a new object on each call hands the manager the second one; with null, no
        // manager is built.
        if (getCallback() != null) {
            mYdkmanager = new DictYDKManager(this, getCallback(), getWebView());
        }
        // A true result means the subclass configured the settings itself, so the defaults are
        // skipped, including the user agent suffix.
        if (!initWebSettings()) {
            initDefaultSetting();
        }
        if (mWebOptions.resetCookies) {
            WebAppCookieManager.resetCookiesInWebView(getWebView());
        }
        if (mWebOptions.hasInjectTransJS) {
            // Set before initWebView so a subclass can still replace this client there; the
            // no-argument client injects the script after every page finish.
            getWebView().setWebViewClient(new TransJSWebViewClient());
            addWebViewTransJSInterface();
        }
        initWebView();
        if ((mWebOptions != null) && (mWebOptions.url != null)) {
            Log.d("TAG", "==========url : " + mWebOptions.url);
            // Loaded last so that settings, cookies and client all apply to the first page.
            getWebView().loadUrl(mWebOptions.url);
        }// 下载网页内容
    }

    protected abstract void initWebView();

    /**
     * Init WebSettings for preparing init webView.
     *
     * @return Whether custom
     */
    protected abstract boolean initWebSettings();

    @SuppressLint("SetJavaScriptEnabled")
    private void initDefaultSetting() {
        WebSettings webSettings = getWebView().getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUserAgentString(getWebView().getSettings().getUserAgentString() +
                mWebOptions.ua);
    }

    @Override
    public void onBackPressed() {
        // Without that option, or with no history left, back finishes as usual.
        if (mWebOptions.shouldOverrideGoBack && (getWebView().canGoBack())) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Add TransJS interface only if some derived activity needed.
     */
    protected void addWebViewTransJSInterface() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

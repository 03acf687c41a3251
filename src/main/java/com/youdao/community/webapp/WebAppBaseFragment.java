/*
 * Runs the same WebView setup as the activity base, but from onCreateView: options come from the
 * fragment arguments, then initViews, initWeb and initData run and the created root view is
 * returned. Options may be absent, so every read of them is guarded, and missing options skip the
 * cookie reset, TransJS, the user agent suffix and the initial load. Back handling is left to the
 * host, which calls onBackPressed and learns whether the WebView consumed it.
 */
package com.youdao.community.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;

public abstract class WebAppBaseFragment extends Fragment {


    /**
     * Kept from initViews so onCreateView can return it.
     */
    private View rootView;

    protected DictYDKManager mYdkmanager;

    /**
     * Null when the fragment has no arguments or no options were stored with
     * WebAppAgent.setOptionToFragment.
     */
    @Nullable
    protected WebFactory.Options mWebOptions;// 配置参数

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come first, since initWeb and the default settings read mWebOptions.
        initOption();
        // The subclass inflates its layout here, and getWebView must return a view from it before
        // initWeb runs.
        rootView = initViews();
        initWeb();
        initData(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initOption() {
        mWebOptions = WebAppAgent.getOptionFromFragment(this);
    }

    @SuppressLint("NewApi")
    private void initWeb() {
        if (getCallback() != null) {
            mYdkmanager = new DictYDKManager(getActivity(), getCallback(), getWebView());
        }
        if (!initWebSettings()) {
            initDefaultSetting();
        }
        if (mWebOptions != null && mWebOptions.resetCookies) {
            WebAppCookieManager.resetCookiesInWebView(getWebView());
        }
        if (mWebOptions != null && mWebOptions.hasInjectTransJS) {
            // Unlike the activity base, no TransJS interface hook is called after installing the
            // client.
            getWebView().setWebViewClient(new TransJSWebViewClient());
        }
        initWebView();
        if (mWebOptions != null && (mWebOptions.url != null)) {
            Log.d("TAG", "==========url : " + mWebOptions.url);
            getWebView().loadUrl(mWebOptions.url);
        }// 下载网页内容
    }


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
        // Without options the agent string is left unchanged.
        if (mWebOptions != null) {
            webSettings.setUserAgentString(getWebView().getSettings().getUserAgentString() +
                    mWebOptions.ua);
        }
    }

    /**
     * 拦截返回键
     *
     * @return whether the web view went back
     */
    public boolean onBackPressed() {
        boolean b = false;
        // Returns true only when the WebView went back a page; false tells the caller the key was
        // not consumed.
        if (mWebOptions != null && mWebOptions.shouldOverrideGoBack && (getWebView().canGoBack())) {
            b = true;
            getWebView().goBack();
        }
        return b;
    }


    /**
     * Init data & on view loaded.
     *
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Create View on init views
     *
     * @return rootView
     */
    protected abstract View initViews();

    protected abstract HandlerCallback getCallback();

    protected abstract WebView getWebView();

    protected abstract void initWebView();

}

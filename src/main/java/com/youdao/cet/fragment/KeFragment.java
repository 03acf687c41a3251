/*
 * Shows a fixed web page in a fragment and attaches the signed-in user's session and login cookies
 * before the page loads. initControls sets up the refresh layout, the WebView clients and
 * settings, then syncs cookies and loads the page. onResume syncs the cookies again, once each
 * time a stored preference flag is found set. The inner WebViewClient shows the refresh spinner
 * during page loads and hands non-web schemes to other apps. The chrome client shows JavaScript
 * alerts as native dialogs. onBackPressed returns true only when it stepped back in WebView
 * history, so its caller can tell whether the press was used.
 */
package com.youdao.cet.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.cet.CetApplication;
import com.youdao.cet.R;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.databinding.FragmentKeBinding;
import com.youdao.cet.fragment.base.BaseBindingFragment;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDUserManager;

public class KeFragment extends BaseBindingFragment {

    private FragmentKeBinding mBinding;
    private Context mContext;
    /**
     * Start page. It is also the host that synCookies attaches cookies to.
     */
    private String url = "https://ke.platform.example/wap/tag/436?shownav=true&vendor=cetapp";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ke;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // The cast holds only while getLayoutId returns fragment_ke, whose generated binding is
        // FragmentKeBinding.
        mBinding = (FragmentKeBinding) binder;
        mContext = getActivity();
        mBinding.refreshLayout.setColorSchemeResources(R.color.refresh_1, R.color.refresh_2, R.color.refresh_3, R.color.refresh_4);
        mBinding.webview.setWebViewClient(new LocalWebViewClient());
        mBinding.webview.setWebChromeClient(new MyWebChromeClient());
        setupWebSettings(mBinding.webview.getSettings());
        // Cookies are stored before loadUrl so that the first request already carries the session.
        synCookies(mBinding.webview, url);
        mBinding.webview.loadUrl(url);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mBinding.webview.onResume();
        // The flag is cleared as soon as it is read, so each time it is set causes one resync. The
        // page is not reloaded, so the new cookies go out with the next request.
        if (PreferenceUtil.getBoolean("need_refresh_login_ke_fragment", false)) {
            PreferenceUtil.putBoolean("need_refresh_login_ke_fragment", false);
            synCookies(mBinding.webview, url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mBinding.webview.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView must not be touched after destroy, including by late client callbacks.
        mBinding.webview.destroy();
    }

    /**
     * LOAD_NO_CACHE fetches every page from the network. Since the last call wins, the second
     * setSupportZoom(true) is the one that applies.
     */
    protected void setupWebSettings(WebSettings settings) {
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Gets the cookie host from the url. For the start page, Uri.getHost returns its host part. If
     * parsing gives no host, as with "ke.platform.example/x" (no scheme), the text before the
     * first "/" is used. A string with no "/" is used whole.
     */
    public void synCookies(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        String domain = null;
        try {
            Uri uri = Uri.parse(url);
            domain = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (domain == null) {
            if (url.contains("/")) {
                domain = url.substring(0, url.indexOf("/"));
            } else {
                domain = url;
            }
        }
        Logcat.d(toString(), "domain: " + domain);
        // createInstance must run before CookieSyncManager.getInstance is used on pre-Lollipop
        // devices.
        CookieSyncManager.createInstance(view.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // A Domain attribute with a leading dot makes both cookies go to every subdomain of that
        // domain, not only to the exact host.
        String format = "%s=%s;Domain=.platform.example";
        cookieManager.setCookie(domain, String.format(format, "DICT_SESS", YDUserManager.getInstance(CetApplication.getInstance()).getSessionCookie()));
        cookieManager.setCookie(domain, String.format(format, "DICT_LOGIN", YDUserManager.getInstance(CetApplication.getInstance()).getLoginCookie()));
        // Writes the cookies to storage: flush on API 21 and up, sync on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public boolean onBackPressed() {
        if (mBinding.webview != null && mBinding.webview.canGoBack()) {
            mBinding.webview.goBack();
            return true;
        }
        return false;
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog can't be cancelled, so the OK button is the only way to call
            // result.confirm and unblock the page's script. Returning true tells the WebView that
            // this code handles the alert.
            new AlertDialog.Builder(mContext)
                .setTitle(R.string.notice)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class LocalWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logcat.d(toString(), url);
            // Refresh stays enabled only while loading. No refresh listener is set, so this only
            // shows the spinner.
            mBinding.refreshLayout.setEnabled(true);
            mBinding.refreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logcat.d(toString(), url);
            mBinding.refreshLayout.setRefreshing(false);
            mBinding.refreshLayout.setEnabled(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https pages stay in the WebView. Other schemes except data, such as tel:,
            // go to an ACTION_VIEW intent. If no app can take it, the error is logged and the URL
            // is still marked handled. data URLs return false, so the WebView loads them itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return false;
            }

            // Otherwise allow the OS to handle it
            else if (!url.startsWith("data")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Default handling cancels the load on any certificate error.
            super.onReceivedSslError(view, handler, error);
        }
    }
}

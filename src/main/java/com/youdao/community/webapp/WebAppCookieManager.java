/*
 * Writes the session and login cookies for the site's domain with empty values before a page
 * loads, then flushes the cookie store.
 */
package com.youdao.community.webapp;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.youdao.community.user.CommunityUser;

/**
 * Manager for WebCookie.
 */
public final class WebAppCookieManager {
    /**
     * Reset cookies <b>synchronously</b> before web view loading url.
     *
     * @param webView web view
     */
    public static void resetCookiesInWebView(WebView webView) {
        // createInstance has to come before CookieSyncManager.getInstance, which otherwise throws;
        // sync then persists the writes.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        String sessionCookie = "%s=%s;Domain=.webapp.example";
        // The cookie name comes from CommunityUser and the value slot gets an empty string, so the
        // text is the name, an equals sign with nothing after it, and the domain.
        cookieManager.setCookie("http://www.webapp.example", String.format(sessionCookie, CommunityUser.getSessionCookie(), ""));
        cookieManager.setCookie("http://www.webapp.example", String.format(sessionCookie, CommunityUser.getLoginCookie(), ""));
        CookieSyncManager.getInstance().sync();
        Log.d("TAG", "cookies reset");
    }
}

package com.youdao.community.tools;

import android.webkit.WebView;

import com.youdao.community.ydk.CommunityYDKManager;

/**
 * Tells the page when it is shown and hidden. A page hears it only once it has loaded: at the end
 * of the load it is told whether it is shown, and after that each change, once.
 */
public class CommunityVisibilityChangeUtil {

    private final CommunityYDKManager mYdkManager;
    private boolean mPageLoaded;
    private Boolean mSentVisible;

    public CommunityVisibilityChangeUtil(CommunityYDKManager ydkManager, WebView webView) {
        mYdkManager = ydkManager;
    }

    public void setUserVisibleHint(boolean visible) {
        if (mPageLoaded) {
            send(visible);
        }
    }

    public void onPageStarted() {
        mPageLoaded = false;
        mSentVisible = null;
    }

    public void onPageFinished(boolean visible) {
        mPageLoaded = true;
        send(visible);
    }

    private void send(boolean visible) {
        if (mSentVisible == null || mSentVisible != visible) {
            mSentVisible = visible;
            mYdkManager.onPageVisibilityChange(!visible);
        }
    }
}

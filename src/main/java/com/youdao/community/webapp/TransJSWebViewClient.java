package com.youdao.community.webapp;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.InputStream;

/**
 * A WebViewClient supports TransJS, also supports to extend from to replace WebViewClient.
 * <p>
 * If one WebView's loading url contains "&trans_js=true" or "?trans_js=true", transJS will be
 * injected when onPageFinished() invoked.
 * <p>
 * TransJS will also be injected on every onPageFinished invoked, when hasTransJs is TRUE.
 *
 */
public class TransJSWebViewClient extends WebViewClient {

    /**
     * 是否无论如何当前WebView都需要注入TransJS
     */
    private boolean hasTransJs = true;

    public void setHasTranJS(boolean hasTranJS) {
        this.hasTransJs = hasTranJS;
    }

    public TransJSWebViewClient() {

    }

    public TransJSWebViewClient(boolean hasTranJS) {
        this.hasTransJs = hasTranJS;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 动态添加transJs功能
        if (url.contains("&trans_js=true") || url.contains("?trans_js=true") || hasTransJs) {
            // The script is read from assets/scripts/browser.js in one read and run through a
            // javascript: URL, so it executes in the finished page. hasTransJs defaults to true,
            // so every finished page gets it unless it is set to false.
            try {
                InputStream is = view.getContext().getAssets().open("scripts/browser.js");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String bufferStr = new String(buffer, "utf-8");
                view.loadUrl("javascript:" + bufferStr);
            } catch (Exception e) {
                // Any failure only shows a short toast, and the page stays loaded without the
                // script.
                Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

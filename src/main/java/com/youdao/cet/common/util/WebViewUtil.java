/*
 * Wraps WebView lifecycle calls for callers that may hold a null view: pause and resume are
 * invoked by reflection with every failure swallowed, destroy detaches the view from its parent
 * before destroying it, and loadBlank replaces the page with about:blank.
 */
package com.youdao.cet.common.util;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtil
{
    public static void onResume(WebView webView)
    {
        if (webView != null)
        {
            try
            {
                // getDeclaredMethod searches only the runtime class itself, not its superclasses;
                // a missing method or failed call is silently ignored.
                Method method = webView.getClass().getDeclaredMethod("onResume");
                method.setAccessible(true);
                method.invoke(webView);
            }
            catch (Throwable e)
            {
            }
        }
    }
    
    public static void onPause(WebView webView)
    {
        if (webView != null)
        {
            try
            {
                Method method = webView.getClass().getDeclaredMethod("onPause");
                method.setAccessible(true);
                method.invoke(webView);
            }
            catch (Throwable e)
            {
            }
        }
    }
    
    public static void destroy(WebView webView)
    {
        if (webView != null)
        {
            try
            {
                ViewParent parent = webView.getParent();
                if (parent != null && (parent instanceof ViewGroup))
                {
                    ((ViewGroup) parent).removeView(webView);
                }
            }
            catch (Throwable e)
            {
            }
            // Runs even if detaching threw, since that failure is caught above.
            webView.destroy();
        }
    }
    
    public static void loadBlank(WebView webView)
    {
        if (webView != null)
        {
            webView.loadUrl("about:blank");
        }
    }
}

package com.youdao.jssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.common.util.YDKAgent;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.OrientationStatusInfo;
import com.youdao.jssdk.model.VoiceInfo;

import java.lang.reflect.Method;

/**
 * The page's bridge to the app. The page calls window.YDKBridge.invoke(json of a Message); the
 * public methods that take one Message, of the handler callback and then of the extra API object,
 * are its handlers by name. Answers go back to the page's ydk._response(callbackId, data), events
 * to ydk._event(name, data).
 */
public class YDKManager {
    public static final String BRIDGE_NAME = "YDKBridge";
    private static final String TAG = "YDKManager";

    private final Context mContext;
    private final Object mExtraApi;
    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Object mHandlerCallback;
    private WebView mWebView;

    public YDKManager(Context context, Object extraApi, WebView webView) {
        mContext = context;
        mExtraApi = extraApi;
        mWebView = webView;
        if (webView != null) {
            webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        }
    }

    /**
     * The object added to the page. Its calls come on the WebView's own thread and are handled on
     * the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void invoke(String json) {
            final Message msg = mGson.fromJson(json, Message.class);
            if (msg == null || msg.name == null) {
                return;
            }
            if (msg.data == null) {
                msg.data = new JsonObject();
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handle(msg);
                }
            });
        }
    }

    private void handle(Message msg) {
        for (Object api : new Object[]{mHandlerCallback, mExtraApi}) {
            if (api == null) {
                continue;
            }
            Method method;
            try {
                method = api.getClass().getMethod(msg.name, Message.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(api, msg);
            } catch (Exception e) {
                Logcat.e(TAG, "handler " + msg.name + " failed", e);
                response(msg, JsonUtils.makeErrorJsonObject());
            }
            return;
        }
        Logcat.d(TAG, "no handler for " + msg.name);
        response(msg, JsonUtils.makeErrorJsonObject());
    }

    public void setHandlerCallback(Object callback) {
        mHandlerCallback = callback;
    }

    public Gson gson() {
        return mGson;
    }

    /**
     * Answers a call of the page; a call that waits for no answer gets none.
     */
    public void response(Message call, JsonObject data) {
        if (call != null && call.callbackId != null) {
            evaluate("window.ydk && ydk._response(" + mGson.toJson(call.callbackId) + "," + data + ")", null);
        }
    }

    /**
     * Sends an event to the page; the callback, if any, gets what the page's handler returns.
     */
    public void callHandler(String name, JsonObject data, ValueCallback<String> callback) {
        evaluate("window.ydk && ydk._event(" + mGson.toJson(name) + "," + data + ")", callback);
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebView;
                if (webView == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, callback);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        });
    }

    public void onOrientationChange() {
        OrientationStatusInfo info = new OrientationStatusInfo();
        info.setOrientation(YDKAgent.getInstance(mContext).getScreenOrientation());
        callHandler("onOrientationChange", mGson.toJsonTree(info).getAsJsonObject(), null);
    }

    public void onVoiceRecordEnd(String localId) {
        callHandler("onVoiceRecordEnd", voice(localId), null);
    }

    public void onVoicePlayEnd(String localId) {
        callHandler("onVoicePlayEnd", voice(localId), null);
    }

    public void onVoicePlayProgress(String localId, float duration, float currentTime) {
        VoiceInfo info = new VoiceInfo();
        info.setLocalId(YDKUtils.getLocalIdByPath(localId));
        info.setDuration(duration);
        info.setCurrentTime(currentTime);
        callHandler("onVoicePlayProgress", mGson.toJsonTree(info).getAsJsonObject(), null);
    }

    private JsonObject voice(String localId) {
        VoiceInfo info = new VoiceInfo();
        info.setLocalId(YDKUtils.getLocalIdByPath(localId));
        return mGson.toJsonTree(info).getAsJsonObject();
    }

    /**
     * Takes the bridge off the page; later answers and events are dropped.
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(BRIDGE_NAME);
            mWebView = null;
        }
    }
}

package com.youdao.jssdk.jsbridge;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The page's bridge to the handlers added by name. Calls come in through JsBridgeImpl and are
 * handled on the main thread (or a worker, for handlers that wait on the network); answers go
 * back to the page's ydk._response(callbackId, data), events to ydk._event(name, data), the same
 * page side as YDKManager's.
 */
public class JsBridge implements JsBridgeImpl.Listener {
    public static final String BRIDGE_NAME = "YDKBridge";

    private final WebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BaseJsHandler> mHandlers = new HashMap<String, BaseJsHandler>();
    private final Gson mGson = new Gson();
    private JsBridgeImpl.Listener mListener;

    public JsBridge(WebView webView) {
        mWebView = webView;
        webView.addJavascriptInterface(new JsBridgeImpl(this), BRIDGE_NAME);
    }

    public void setJsBridgeListener(JsBridgeImpl.Listener listener) {
        mListener = listener;
    }

    public void addJsHandler(Context context, HandlerCallback callback, String method, BaseJsHandler handler) {
        handler.init(context, callback);
        mHandlers.put(method, handler);
    }

    @Override
    public void onJsCall(final Message message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(final Message message) {
        if (mListener != null) {
            mListener.onJsCall(message);
        }
        final BaseJsHandler handler = mHandlers.get(message.name);
        if (handler == null) {
            response(message, new BaseInfo(BaseInfo.CODE_ERROR, "no handler for " + message.name).toJSONObject());
        } else if (handler.isIndeterminate()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    handle(handler, message);
                }
            });
        } else {
            handle(handler, message);
        }
    }

    private void handle(BaseJsHandler handler, Message message) {
        JSONObject result = handler.handle(message);
        if (result != null) {
            response(message, result);
        }
    }

    /**
     * Answers a call of the page; a call that waits for no answer gets none.
     */
    public void response(Message call, JSONObject responseData) {
        if (call != null && call.callbackId != null) {
            evaluate("window.ydk && ydk._response(" + mGson.toJson(call.callbackId) + "," + responseData + ")");
        }
    }

    /**
     * Sends an event to the page.
     */
    public void callHandler(Message message) {
        evaluate("window.ydk && ydk._event(" + mGson.toJson(message.name) + "," + message.data + ")");
    }

    private void evaluate(final String script) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(script, null);
                } else {
                    mWebView.loadUrl("javascript:" + script);
                }
            }
        });
    }
}

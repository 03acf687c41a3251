package com.youdao.jssdk.jsbridge;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youdao.jssdk.jsbridge.entity.Message;

/**
 * The object added to the page: the page calls window.YDKBridge.invoke(json of a Message).
 */
public class JsBridgeImpl {

    /**
     * Told of each call the page makes.
     */
    public interface Listener {
        void onJsCall(Message message);
    }

    private final Listener mListener;

    JsBridgeImpl(Listener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void invoke(String json) {
        Message message = new Gson().fromJson(json, Message.class);
        if (message == null || message.name == null) {
            return;
        }
        if (message.data == null) {
            message.data = new JsonObject();
        }
        mListener.onJsCall(message);
    }
}

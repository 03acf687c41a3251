package com.youdao.jssdk.jsbridge.handler;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

/**
 * One call the page can make on the bridge. handle answers the page with what it returns; a
 * handler that returns null answers later through DictYDKManager.
 */
public abstract class BaseJsHandler {
    protected Context mContext;
    protected HandlerCallback mCallback;

    public BaseJsHandler() {
    }

    public BaseJsHandler(Context context, HandlerCallback callback) {
        init(context, callback);
    }

    /**
     * Gives a handler made with the no-argument constructor its context and callback.
     */
    public void init(Context context, HandlerCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public abstract JSONObject handle(Message message);

    /**
     * True when handle may take long (it waits on the network): it then runs off the main thread.
     */
    public boolean isIndeterminate() {
        return false;
    }

    /**
     * The plain answer: ok, or an error.
     */
    protected static JSONObject answer(boolean ok) {
        return (ok ? new BaseInfo() : new BaseInfo(BaseInfo.CODE_ERROR, "fail")).toJSONObject();
    }
}

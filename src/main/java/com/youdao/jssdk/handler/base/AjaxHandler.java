package com.youdao.jssdk.handler.base;

import com.google.gson.Gson;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.AjaxInfo;

import org.json.JSONObject;

/**
 * ajax {type, url, data}: the request, made with the callback's headers; its answer carries the body.
 */
public class AjaxHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        AjaxInfo info = new Gson().fromJson(message.data, AjaxInfo.class);
        return mCallback.handleAjaxRequest(info, mCallback.getAjaxHeaders());
    }

    @Override
    public boolean isIndeterminate() {
        return true;
    }
}

package com.youdao.jssdk.handler.base;

import com.google.gson.Gson;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ShareInfo;

import org.json.JSONObject;

/**
 * share {type, title, desc, imgUrl, link, silence}: answered with where it was shared.
 */
public class ShareHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        mCallback.share(message, new Gson().fromJson(message.data, ShareInfo.class));
        return null;
    }
}

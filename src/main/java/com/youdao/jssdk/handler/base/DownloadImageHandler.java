/*
 * Passes the page's serverId and flag to the app's downloadImage and returns null, so the app
 * answers later through the message.
 */
package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * downloadImage {serverId, isShowProgressTips}: answered with the local id once fetched.
 */
public class DownloadImageHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        JSONObject data = message.getJSONObjectData();
        // A missing serverId arrives as null and a missing flag as 1.
        mCallback.downloadImage(message, data.optString("serverId", null), data.optInt("isShowProgressTips", 1));
        return null;
    }
}

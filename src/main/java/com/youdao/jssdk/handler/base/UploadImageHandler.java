/*
 * Turns the page's local id back into a file path and passes it, with the flag, to the app's
 * uploadImage, which answers later.
 */
package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * uploadImage {localId, isShowProgressTips}: answered with the picture's server id.
 */
public class UploadImageHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        JSONObject data = message.getJSONObjectData();
        mCallback.uploadImage(message, YDKUtils.getPathByLocalId(data.optString("localId", null)), data.optInt("isShowProgressTips", 1));
        return null;
    }
}

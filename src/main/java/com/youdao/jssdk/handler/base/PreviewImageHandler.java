/*
 * Reads the page's data into an ImageInfo and answers at once with whether the app showed it.
 */
package com.youdao.jssdk.handler.base;

import com.google.gson.Gson;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ImageInfo;

import org.json.JSONObject;

/**
 * previewImage {current, urls}: shows the pictures.
 */
public class PreviewImageHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        ImageInfo info = new Gson().fromJson(message.data, ImageInfo.class);
        // A call with no urls is answered false without asking the app.
        return answer(info.getUrls() != null && mCallback.previewImage(info));
    }
}

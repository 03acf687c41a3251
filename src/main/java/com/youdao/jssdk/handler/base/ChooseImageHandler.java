package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * chooseImage: answered with the local ids of the chosen pictures.
 */
public class ChooseImageHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        mCallback.chooseImage(message);
        return null;
    }
}

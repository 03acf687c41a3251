package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * userInfo: whether the user is signed in, with name and avatar.
 */
public class UserInfoHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        return mCallback.getUserInfo().toJSONObject();
    }
}

package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * login: answered with the user once signed in.
 */
public class LoginHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        mCallback.login(message);
        return null;
    }
}

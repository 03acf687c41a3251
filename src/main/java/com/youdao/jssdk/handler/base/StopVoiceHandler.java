/*
 * Passes the page's localId, or null when absent, to the app's stopVoice and answers at once with
 * its boolean result.
 */
package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * stopVoice {localId}.
 */
public class StopVoiceHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        return answer(mCallback.stopVoice(message, message.getJSONObjectData().optString("localId", null)));
    }
}

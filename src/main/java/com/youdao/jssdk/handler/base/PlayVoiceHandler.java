/*
 * Passes the page's localId, or null when absent, to the app's playVoice and answers at once with
 * its boolean result.
 */
package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * playVoice {localId}.
 */
public class PlayVoiceHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        return answer(mCallback.playVoice(message, message.getJSONObjectData().optString("localId", null)));
    }
}

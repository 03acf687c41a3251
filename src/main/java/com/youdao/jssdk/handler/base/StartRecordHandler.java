package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * startRecord: the page hears onVoiceRecordEnd when it ends.
 */
public class StartRecordHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        return answer(mCallback.startRecord());
    }
}

/*
 * Answers the page's stopRecord at once with the app's boolean result; no data from the call is
 * read.
 */
package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

/**
 * stopRecord.
 */
public class StopRecordHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        return answer(mCallback.stopRecord());
    }
}

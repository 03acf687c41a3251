/*
 * Collects the names in the page's jsApiList and hands them to HandlerCallback.config, answering
 * with its result.
 */
package com.youdao.jssdk.handler.base;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * config {jsApiList: [names]}: adds the standard calls and lets through the events it names.
 */
public class ConfigHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message message) {
        JSONArray list = message.getJSONObjectData().optJSONArray("jsApiList");
        Set<String> methods = new HashSet<String>();
        // A missing or non-array jsApiList gives an empty set, so nothing is added. Duplicate
        // names collapse in the set.
        for (int i = 0; list != null && i < list.length(); i++) {
            methods.add(list.optString(i));
        }
        return answer(mCallback.config(methods));
    }
}

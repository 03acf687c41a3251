package com.youdao.jssdk.jsbridge.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call between the page and the app: the handler name, its data, and the id under which the
 * page waits for the answer (null when it waits for none). Its JSON form is what the page sends.
 */
public class Message {
    public String name;
    public JsonObject data;
    public String callbackId;

    public Message() {
    }

    /**
     * The data as an org.json object; empty when the page sent none.
     */
    public JSONObject getJSONObjectData() {
        try {
            return data == null ? new JSONObject() : new JSONObject(data.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}

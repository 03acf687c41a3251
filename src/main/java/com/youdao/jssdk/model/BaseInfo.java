/*
 * Holds the status every bridge answer carries: code starts as CODE_OK and errMsg as "ok".
 * toJSONObject serializes the object's runtime class through Gson, subclass fields included, then
 * parses that text into an org.json object.
 */
package com.youdao.jssdk.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code and message every answer to the page carries; the models add their fields beside them.
 */
public class BaseInfo {
    public static final int CODE_OK = 1000;
    public static final int CODE_ERROR = 1001;

    private int code = CODE_OK;
    private String errMsg = "ok";

    public BaseInfo() {
    }

    public BaseInfo(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(toJSON());
        } catch (JSONException e) {
            // Gson output that org.json cannot parse gives an empty object instead of an
            // exception.
            return new JSONObject();
        }
    }
}

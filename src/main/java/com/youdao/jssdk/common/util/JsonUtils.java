package com.youdao.jssdk.common.util;

import com.google.gson.JsonObject;

import com.youdao.jssdk.model.BaseInfo;

/**
 * The plain answers to the page: the code and message of a BaseInfo, to which callers add fields.
 */
public class JsonUtils {

    public static JsonObject makeOkJsonObject() {
        return make(BaseInfo.CODE_OK, "ok");
    }

    public static JsonObject makeErrorJsonObject() {
        return make(BaseInfo.CODE_ERROR, "error");
    }

    private static JsonObject make(int code, String errMsg) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("errMsg", errMsg);
        return object;
    }
}

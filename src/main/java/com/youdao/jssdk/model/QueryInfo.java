/*
 * Answer carrying a query result as a Gson JsonObject, nested as JSON.
 */
package com.youdao.jssdk.model;

import com.google.gson.JsonObject;

public class QueryInfo extends BaseInfo {
    private JsonObject resultData;

    public void setResultData(JsonObject resultData) {
        this.resultData = resultData;
    }
}

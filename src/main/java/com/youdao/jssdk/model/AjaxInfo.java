package com.youdao.jssdk.model;

import java.util.Map;

/**
 * A request the page asks the app to make: "GET" or "POST", the URL and its parameters.
 */
public class AjaxInfo extends BaseInfo {
    private String type;
    private String url;
    private Map<String, String> data;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getData() {
        return data;
    }
}

package com.youdao.logstats.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A log server: its URL, the headers and form params sent with each upload, and the form keys of
 * the batch and its count. Stored in the log DB as Gson JSON.
 */
public class Server {
    private String url;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params = new HashMap<String, String>();
    private String dataKey;
    private String dataNumKey;

    public Server(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setDataNumKey(String dataNumKey) {
        this.dataNumKey = dataNumKey;
    }
}

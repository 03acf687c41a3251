package com.youdao.ydinternet;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for VolleyManager: the URL (also the request's tag), and optionally its headers,
 * form params and method (GET unless overridden).
 */
public abstract class BaseRequest {

    public abstract String getURL();

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public Map<String, String> getParams() {
        return null;
    }

    public int getMethod() {
        return Request.Method.GET;
    }
}

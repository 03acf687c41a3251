package com.youdao.ydinternet;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A raw response: body, headers by name, and every header line in order (repeated names such as
 * Set-Cookie each keep their own entry).
 */
public class YDNetworkResponse {
    public byte[] data;
    public Map<String, String> headers;
    public Header[] allHeaders;

    public YDNetworkResponse(NetworkResponse response) {
        data = response.data;
        headers = response.headers;
        allHeaders = new Header[response.allHeaders.size()];
        for (int i = 0; i < allHeaders.length; i++) {
            com.android.volley.Header h = response.allHeaders.get(i);
            allHeaders[i] = new BasicHeader(h.getName(), h.getValue());
        }
    }
}

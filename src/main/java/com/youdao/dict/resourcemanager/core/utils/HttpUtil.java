package com.youdao.dict.resourcemanager.core.utils;

import com.youdao.community.resourcemanager.http.ResuorceHttpClient;

import java.io.IOException;

public class HttpUtil {

    /**
     * The body of a 200 answer to a GET of the URL.
     */
    public static String getStringFromHttp(String url) throws IOException {
        String body = ResuorceHttpClient.getString(url, null);
        if (body == null) {
            throw new IOException("no answer from " + url);
        }
        return body;
    }
}

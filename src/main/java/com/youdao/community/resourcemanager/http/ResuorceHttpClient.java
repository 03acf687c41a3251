/*
 * Performs plain GETs with HttpURLConnection and wraps the result as an Apache HttpResponse,
 * copying the status, the headers and an unread body stream. getString builds on getResponse,
 * keeping only 200 replies and decoding them as UTF-8 text. Callers of getResponse must read or
 * close the entity stream themselves.
 */
package com.youdao.community.resourcemanager.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * GET requests of the resource files, with the given headers (which may be null), made with
 * HttpURLConnection and handed on as apache HttpResponses.
 */
public class ResuorceHttpClient {

    /**
     * Used for both connecting and reading, in milliseconds, so each may take up to 15 s.
     */
    private static final int TIMEOUT = 15000;

    /**
     * The response, its body still to be read, or null when the server could not be reached.
     */
    public static HttpResponse getResponse(String url, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // getResponseCode sends the request, so headers must be set before it. A connection
            // failure here or earlier makes the method return null.
            int code = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; skipping it copies
                // only real headers.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            BasicHttpEntity entity = new BasicHttpEntity();
            // For a status of 400 and above the body comes from the error stream, which is null
            // when the server sent none.
            entity.setContent(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            // getContentLength gives -1 when the length is unknown, and the entity keeps that
            // value.
            entity.setContentLength(connection.getContentLength());
            response.setEntity(entity);
            return response;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The body of a 200 answer, else null.
     */
    public static String getString(String url, Map<String, String> headers) {
        HttpResponse response = getResponse(url, headers);
        if (response == null) {
            return null;
        }
        // Any code other than 200, other 2xx codes such as 204 included, yields null after the
        // body stream is closed.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            try {
                // A null error stream makes getContent throw IllegalStateException, which is
                // caught below as the no-body case.
                response.getEntity().getContent().close();
            } catch (IOException e) {
                // nothing more to release
            } catch (IllegalStateException e) {
                // no body was provided
            }
            return null;
        }
        try {
            // The entity is given no content type, so the body is always decoded as UTF-8.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}

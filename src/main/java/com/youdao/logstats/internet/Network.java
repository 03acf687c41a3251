/*
 * Performs one HTTP exchange synchronously with HttpURLConnection and wraps the result as an
 * Apache HttpResponse. performRequest applies the request's timeout to connect and read, copies
 * its headers, and when params is non-null writes them through encode as a UTF-8 form body and
 * switches to POST; otherwise the connection's default GET is used. Status, headers and the body
 * read by readAll become a BasicHttpResponse whose entity holds the whole body in memory.
 */
package com.youdao.logstats.internet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends a request on the calling thread: its params as a url-encoded form POST (a GET when it has
 * none), and gives back status, headers and body.
 */
public class Network {

    public HttpResponse performRequest(BaseRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getURL()).openConnection();
        try {
            conn.setConnectTimeout(request.getTimeoutMs());
            conn.setReadTimeout(request.getTimeoutMs());
            conn.setUseCaches(false);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            Map<String, String> params = request.getParams();
            // Any non-null params map, even an empty one, makes the request a POST; an empty map
            // sends an empty body.
            if (params != null) {
                byte[] body = encode(params);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives.
            int code = conn.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; skipping it keeps only
                // real header fields.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        response.addHeader(field.getKey(), value);
                    }
                }
            }
            // For status 400 and above the body comes from the error stream, since getInputStream
            // throws there; a null stream becomes an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.setEntity(new ByteArrayEntity(in == null ? new byte[0] : readAll(in)));
            return response;
        } finally {
            // Runs even when reading fails; the response already holds the body as bytes, so
            // nothing reads from the connection afterwards.
            conn.disconnect();
        }
    }

    private static byte[] encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

/*
 * Builds a multipart/form-data POST body from the parts queued on the request and decodes the
 * reply as text for the listener. Parts keep their insertion order in mParts. getBody writes each
 * part after a boundary line: text parts inline with their content type, file parts read whole
 * from disk. It then closes the body with the final boundary.
 */
package com.youdao.community.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST of text fields and files; the answer is the body as a string.
 */
public class SimpleMultiPartRequest extends Request<String> {

    /**
     * Fixed once per process from the class load time, so every instance shares it.
     * getBodyContentType and getBody must use this same value for the server to split the parts.
     */
    private static final String BOUNDARY = "----SimpleMultiPart" + System.currentTimeMillis();

    private final Response.Listener<String> mListener;
    /**
     * Each part: name, content type, value (text) or path (file, content type null).
     */
    private final List<String[]> mParts = new ArrayList<String[]>();

    public SimpleMultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    /**
     * A non-null contentType marks a text part; passing null here makes getBody treat value as a
     * file path.
     */
    public void addMultipartParam(String name, String contentType, String value) {
        mParts.add(new String[]{name, contentType, value});
    }

    public void addFile(String name, String path) {
        mParts.add(new String[]{name, null, path});
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (String[] part : mParts) {
                body.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
                if (part[1] != null) {
                    body.write(("Content-Disposition: form-data; name=\"" + part[0] + "\"\r\nContent-Type: "
                            + part[1] + "; charset=UTF-8\r\n\r\n" + part[2] + "\r\n").getBytes("UTF-8"));
                } else {
                    // File parts carry only the file's base name as filename, and their bytes are
                    // loaded fully into memory, so each file enlarges the body buffer by its whole
                    // size.
                    File file = new File(part[2]);
                    body.write(("Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    body.write(Files.readAllBytes(file.toPath()));
                    body.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing boundary ends with "--"; with no parts the body is just this line.
            body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // A file that cannot be read ends the body build with an unchecked exception, so no
            // partial body is returned.
            throw new IllegalStateException("can't read the parts of " + getUrl(), e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // Uses the charset from Content-Type, which Volley's parseCharset takes as ISO-8859-1
            // when none is given. An unknown charset name falls back to the platform default.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}

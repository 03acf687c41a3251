/*
 * Fetches a URL through Volley with the account cookie header from StringNeedLoginRequest, writes
 * the raw body into a cache subfolder and delivers the resulting File to the listener. The file is
 * named by the MD5 of the URL, so downloading the same URL again overwrites the earlier copy.
 */
package com.youdao.community.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.youdao.ysdk.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Downloads a file (a voice clip) with the signed-in account's cookies into the app's cache; the
 * listener gets the file.
 */
public class FileNeedLoginRequest extends Request<File> {

    private final File mDir;
    private final Response.Listener<File> mListener;

    public FileNeedLoginRequest(Context context, int method, String url, Response.Listener<File> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Only the path is fixed here; the folder itself is created when a response arrives.
        mDir = new File(context.getCacheDir(), "community_files");
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return StringNeedLoginRequest.cookieHeaders();
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        // Naming by URL hash keeps one file per URL. A failed write reaches the error listener as
        // a ParseError and never as a success.
        File file = new File(mDir, MD5Utils.getMD5ForString(getUrl()));
        mDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(response.data);
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(File file) {
        mListener.onResponse(file);
    }
}

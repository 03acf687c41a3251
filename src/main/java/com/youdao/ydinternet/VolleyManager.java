/*
 * init must run before getInstance returns anything but null. The three do*Request methods differ
 * only in the Parser they give add. add wraps a BaseRequest in an anonymous Volley Request that
 * takes its method, URL, headers and params, parses on Volley's worker thread through the Parser,
 * and hands the result or error to the Listener.
 */
package com.youdao.ydinternet;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.youdao.ydimage.YDImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The one Volley request queue of the process. Each request is tagged with its URL, so
 * cancelAll(url) cancels the requests to that URL; results arrive on the main thread.
 */
public class VolleyManager {
    private static VolleyManager sInstance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    public interface Listener<T> {
        void onSuccess(T t);

        void onError(VolleyError error);
    }

    private VolleyManager(Context context) {
        // Keeping only the application context stops the singleton from holding an activity alive.
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public static synchronized boolean isInit() {
        return sInstance != null;
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (sInstance == null) {
            sInstance = new VolleyManager(context);
        }
    }

    public static synchronized VolleyManager getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * The loader comes from YDImageLoader; it is not built on this queue here.
     */
    public ImageLoader getImageLoader() {
        return YDImageLoader.getInstance(mContext);
    }

    public void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public void doStringRequest(BaseRequest request, Listener<String> listener) {
        add(request, listener, new Parser<String>() {
            @Override
            public String parse(NetworkResponse response) throws Exception {
                return bodyOf(response);
            }
        });
    }

    public void doJSONObjectRequest(BaseRequest request, Listener<JSONObject> listener) {
        add(request, listener, new Parser<JSONObject>() {
            @Override
            public JSONObject parse(NetworkResponse response) throws Exception {
                // Malformed JSON throws here and reaches the listener as a ParseError through
                // onError.
                return new JSONObject(bodyOf(response));
            }
        });
    }

    public void doNetworkResponseRequest(BaseRequest request, Listener<YDNetworkResponse> listener) {
        add(request, listener, new Parser<YDNetworkResponse>() {
            @Override
            public YDNetworkResponse parse(NetworkResponse response) {
                return new YDNetworkResponse(response);
            }
        });
    }

    private interface Parser<T> {
        T parse(NetworkResponse response) throws Exception;
    }

    private static String bodyOf(NetworkResponse response) throws Exception {
        // The charset comes from the Content-Type header, falling back to UTF-8 when none is
        // named; an unknown charset throws and becomes a ParseError.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    private <T> void add(final BaseRequest base, final Listener<T> listener, final Parser<T> parser) {
        Request<T> request = new Request<T>(base.getMethod(), base.getURL(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = base.getHeaders();
                // Volley does not accept a null header map, so null from a BaseRequest becomes an
                // empty map.
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // BaseRequest returns null by default, and Volley then sends no form body.
                return base.getParams();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The cache entry is built from the response headers, so Volley's cache
                    // follows their expiry rules.
                    return Response.success(parser.parse(response), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Parse failures are never thrown out of the worker thread; they are delivered
                    // as errors.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onSuccess(response);
            }
        };
        // Requests to the same URL share this tag, so cancelAll with that URL cancels every one of
        // them that is still pending.
        request.setTag(base.getURL());
        mRequestQueue.add(request);
    }
}

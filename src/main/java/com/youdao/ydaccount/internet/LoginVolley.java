/*
 * Adapts VolleyManager requests to the login listener interface. init must run first: it keeps the
 * Context that getHeaders uses to reach YDLoginManager, and it initializes VolleyManager once.
 * Both request methods build their headers when Volley asks for them, starting from the Params
 * additional headers and then adding the per-call headers. Every VolleyError is turned into a
 * LoginException by getLoginException.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydinternet.YDNetworkResponse;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginVolley {


    /**
     * Stays null until init; each getHeaders call passes it to YDLoginManager.getInstance.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        // The guard lets init be called more than once without initializing VolleyManager again.
        if (!VolleyManager.isInit()) {
            VolleyManager.init(context);
        }
    }

    /**
     * Delivers the body as a String; used where only the JSON body matters, as in the poll and rp
     * calls.
     */
    public static void doStringRequest(final String url, final Map<String, String> headers, final
    YDLoginManager.NetworkListener<String> listener) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> additionalHeaders = new HashMap<String, String>();
                Params params = YDLoginManager.getInstance(sContext).getParams();
                if (params != null && params.getAdditionalHeaders() != null) {
                    additionalHeaders = params.getAdditionalHeaders();
                }
                // Per-call headers are put last, so on the same name they override the Params
                // value.
                if (headers != null) {
                    additionalHeaders.putAll(headers);
                }
                return additionalHeaders;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                listener.onSuccess(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoginException error = getLoginException(volleyError);
                listener.onError(error);
            }
        });
    }

    /**
     * Delivers the whole YDNetworkResponse so callers can decode the bytes themselves and read
     * Set-Cookie from allHeaders.
     */
    public static void doNetworkResponseRequest(final String url, final Map<String, String> headers, final
    YDLoginManager.NetworkListener<YDNetworkResponse> listener) {
        VolleyManager.getInstance().doNetworkResponseRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> additionalHeaders = new HashMap<String, String>();
                Params params = YDLoginManager.getInstance(sContext).getParams();
                if (params != null && params.getAdditionalHeaders() != null) {
                    additionalHeaders = params.getAdditionalHeaders();
                }
                if (headers != null) {
                    additionalHeaders.putAll(headers);
                }
                return additionalHeaders;
            }
        }, new VolleyManager.Listener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoginException error = getLoginException(volleyError);
                listener.onError(error);
            }
        });
    }

    /**
     * Checks the error type in a fixed order; in Volley, NoConnectionError is a NetworkError
     * subclass, so it maps to NETWORK_ERROR.
     */
    private static LoginException getLoginException(VolleyError volleyError) {
        LoginException error;
        if (volleyError instanceof TimeoutError) {
            error = new LoginException(LoginException.ERROR_CODE.TIMEOUT_ERROR);
        } else if (volleyError instanceof NetworkError) {
            error = new LoginException(LoginException.ERROR_CODE.NETWORK_ERROR);
        } else if (volleyError instanceof ServerError) {
            // Default for any server error, refined below only when the body holds a known tpcode.
            error = new LoginException(LoginException.ERROR_CODE.SERVER_ERROR_1);
            NetworkResponse response = volleyError.networkResponse;
            if (response != null) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    String errorCode = new JSONObject(jsonString)
                            .optString(LoginConsts.ERROR_CODE_KEY);
                    // Matches by prefix: a tpcode such as "460..." gives PASSWORD_ERROR. A missing
                    // tpcode reads as "", which matches neither check, so other codes, such as
                    // 412, stay SERVER_ERROR_1.
                    if (errorCode.startsWith(LoginException.ERROR_CODE.PASSWORD_ERROR.toString())) {
                        error = new LoginException(LoginException.ERROR_CODE.PASSWORD_ERROR);
                    } else if (errorCode.startsWith(LoginException.ERROR_CODE.USER_NOT_EXIST.toString())) {
                        error = new LoginException(LoginException.ERROR_CODE.USER_NOT_EXIST);
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or cannot be decoded, leaves the SERVER_ERROR_1
                    // default.
                    e.printStackTrace();
                }
            }
        } else {
            // Other Volley errors keep Volley's message, which getErrorMessage then shows instead
            // of the generic text.
            error = new LoginException(LoginException.ERROR_CODE.UNKNOWN, volleyError.getMessage());
        }

        return error;
    }


}

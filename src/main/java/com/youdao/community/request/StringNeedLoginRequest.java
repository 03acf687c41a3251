/*
 * Adds the account's session and login cookies as one Cookie header to a Volley StringRequest.
 * cookieHeaders is package-visible so that FileNeedLoginRequest sends the same header.
 */
package com.youdao.community.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.youdao.commoninfo.info.YDAccountInfoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request that carries the signed-in account's cookies.
 */
public class StringNeedLoginRequest extends StringRequest {

    public StringNeedLoginRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return cookieHeaders();
    }

    /**
     * {"Cookie": "DICT_SESS=..; DICT_LOGIN=.."} while signed in, else empty.
     */
    static Map<String, String> cookieHeaders() {
        // A fresh map is read from the account each time headers are asked for, so a sign-in or
        // sign-out after the request is built still shows in what is sent.
        Map<String, String> headers = new HashMap<String, String>();
        YDAccountInfoManager account = YDAccountInfoManager.getInstance();
        // Both cookies must be non-empty. If either is missing, no Cookie header is added and the
        // request goes out without one.
        if (account != null && !TextUtils.isEmpty(account.getSessionCookie()) && !TextUtils.isEmpty(account.getLoginCookie())) {
            headers.put("Cookie", "DICT_SESS=" + account.getSessionCookie() + "; DICT_LOGIN=" + account.getLoginCookie());
        }
        return headers;
    }
}

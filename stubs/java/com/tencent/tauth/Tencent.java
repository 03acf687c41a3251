/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (not served by any registry):
 * the members the app calls, behaving by whether the phone has the QQ app (com.tencent.mobileqq).
 * Without it there is no SSO login, and a login or share asked for anyway reports an error. With
 * it the user approves in QQ: a login answers with an access token and openid made anew for that
 * login, and a share answers complete.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Tencent {
    /** The error code this stand-in reports when QQ would be needed. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** SSO login needs the QQ app. */
    public boolean isSupportSSOLogin(Activity activity) {
        return hasQQ(activity);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!hasQQ(activity)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return -1;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", new BigInteger(128, RANDOM).toString(16).toUpperCase());
            response.put("access_token", new BigInteger(128, RANDOM).toString(16).toUpperCase());
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, listener);
    }

    /** QQ's screens answer the listener directly here, so no result belongs to this SDK. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The session lives in the app's own login state, so there is none to end here. */
    public void logout(Context context) {
    }

    private static void share(Activity activity, IUiListener listener) {
        if (hasQQ(activity)) {
            listener.onComplete(new JSONObject());
        } else {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }

    private static boolean hasQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

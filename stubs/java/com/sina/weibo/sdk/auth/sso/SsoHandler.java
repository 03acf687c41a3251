/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.auth.sso.SsoHandler (not served by any
 * registry): single sign-on through the Weibo app (com.sina.weibo), behaving by whether the phone
 * has it. Without it an authorization reports an error; with it the user approves in Weibo, which
 * answers with a new access token (access_token, expires_in, uid). The answer comes straight to
 * the listener, so no result comes back through authorizeCallBack.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SsoHandler {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Activity mActivity;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        try {
            mActivity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", "2.00" + new BigInteger(128, RANDOM).toString(16));
        values.putString("expires_in", "157679999");
        values.putString("uid", String.valueOf(1000000000L + RANDOM.nextInt(Integer.MAX_VALUE)));
        listener.onComplete(values);
    }

    /** The Weibo app answers the listener directly, so there is no result to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

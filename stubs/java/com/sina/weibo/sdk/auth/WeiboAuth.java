/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.auth.WeiboAuth (not served by any
 * registry): the authorization object an SsoHandler is built with. The stand-in's Weibo app
 * approves without them, so the app key, redirect URL and scope are not kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, AuthInfo authInfo) {
    }

    public static class AuthInfo {

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        }
    }
}

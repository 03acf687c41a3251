/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.api.share.WeiboShareSDK (not served by
 * any registry): makes an IWeiboShareAPI that behaves as on a phone without the Weibo app: nothing
 * registers and no request is sent.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}

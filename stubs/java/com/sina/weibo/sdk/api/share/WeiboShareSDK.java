/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.api.share.WeiboShareSDK (not served by
 * any registry): makes an IWeiboShareAPI that behaves by whether the phone has the Weibo app
 * (com.sina.weibo). Without it nothing registers and no request is sent; with it the app registers
 * and a share request is sent and answered as done.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return isWeiboAppInstalled();
            }
        };
    }
}

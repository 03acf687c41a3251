/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.api.share.IWeiboShareAPI (not served by
 * any registry): the app's handle on the Weibo app for sharing.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}

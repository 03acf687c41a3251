/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest
 * (not served by any registry): the share request.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}

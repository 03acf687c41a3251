/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.api.WeiboMultiMessage (not served by
 * any registry): a Weibo share of text, a picture and a web page.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}

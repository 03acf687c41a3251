/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.api.TextObject (not served by any
 * registry): the text of a Weibo share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}

/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.exception.WeiboException (not served
 * by any registry): the error a Weibo authorization reports.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}

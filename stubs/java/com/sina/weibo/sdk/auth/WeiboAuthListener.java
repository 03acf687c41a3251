/*
 * Stand-in for the Weibo Android SDK 2.x com.sina.weibo.sdk.auth.WeiboAuthListener (not served by
 * any registry): the callback of a Weibo authorization.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}

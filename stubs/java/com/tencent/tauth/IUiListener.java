/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.IUiListener (not served by any
 * registry): the callback of a QQ login or share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

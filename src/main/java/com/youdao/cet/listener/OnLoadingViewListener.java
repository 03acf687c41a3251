/*
 * Callbacks to show a loading dialog, with or without a message, and dismiss it.
 */
package com.youdao.cet.listener;

public interface OnLoadingViewListener {

    void onShowLoadingDialog(String msg);

    void onShowLoadingDialog();

    void onDismissLoadingDialog();
}

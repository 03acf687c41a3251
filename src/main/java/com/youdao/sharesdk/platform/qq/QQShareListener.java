/*
 * Shows a short toast when a QQ share completes or fails and shows nothing on cancel; it keeps the
 * application context so a pending callback holds no activity.
 */
package com.youdao.sharesdk.platform.qq;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.youdao.ydaccountshare.R;

/**
 * Tells the user how a QQ or QZone share ended.
 */
class QQShareListener implements IUiListener {
    private final Context mContext;

    QQShareListener(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
    }
}

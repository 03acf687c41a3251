/*
 * Process-wide singleton that shares a link card to QQ. The Tencent instance is created once from
 * the first activity's application context with the QQ app id, while each getInstance call
 * replaces the weak reference to the activity, so a share starts from the most recent caller.
 * shareToQQByDefault builds the default share bundle and reports the outcome through
 * QQShareListener.
 */
package com.youdao.sharesdk.platform.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.youdao.YDAccountShareConfig;

import java.lang.ref.WeakReference;

/**
 * Shares a link (title, summary, picture) to a QQ friend through the QQ SDK, under the QQ app id
 * of YDAccountShareConfig.
 */
public class QQClient {
    private static QQClient sInstance;

    private final Tencent mTencent;
    /**
     * Held weakly so the singleton does not keep a finished activity alive.
     */
    private WeakReference<Activity> mActivityRef;

    private QQClient(Activity activity) {
        mTencent = Tencent.createInstance(YDAccountShareConfig.getInstance().getQqAppId(),
                activity.getApplicationContext());
    }

    /** The activity given last is the one the share starts from. */
    public static synchronized QQClient getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new QQClient(activity);
        }
        sInstance.mActivityRef = new WeakReference<Activity>(activity);
        return sInstance;
    }

    public void shareToQQByDefault(String title, String summary, String targetUrl, String imageUrl, String appName) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        // The activity is read from the weak reference when sharing, not when getInstance ran.
        Activity activity = mActivityRef != null ? mActivityRef.get() : null;
        mTencent.shareToQQ(activity, params, new QQShareListener(activity));
    }
}

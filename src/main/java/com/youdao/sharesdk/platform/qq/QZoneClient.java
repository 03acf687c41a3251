package com.youdao.sharesdk.platform.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.youdao.YDAccountShareConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shares a link with text and pictures to QZone through the QQ SDK, under the QQ app id of
 * YDAccountShareConfig.
 */
public class QZoneClient {
    private static QZoneClient sInstance;

    private final Tencent mTencent;
    private WeakReference<Activity> mActivityRef;

    private QZoneClient(Activity activity) {
        mTencent = Tencent.createInstance(YDAccountShareConfig.getInstance().getQqAppId(),
                activity.getApplicationContext());
    }

    /** The activity given last is the one the share starts from. */
    public static synchronized QZoneClient getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new QZoneClient(activity);
        }
        sInstance.mActivityRef = new WeakReference<Activity>(activity);
        return sInstance;
    }

    /** A null listener tells the user the outcome with a toast. */
    public void shareToQZone(String title, String summary, String targetUrl, ArrayList<String> imageUrls,
            IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        Activity activity = mActivityRef != null ? mActivityRef.get() : null;
        mTencent.shareToQzone(activity, params, listener != null ? listener : new QQShareListener(activity));
    }
}

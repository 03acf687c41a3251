package com.youdao.sharesdk.platform.yixin;

import android.content.Context;
import android.graphics.Bitmap;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

/**
 * Shares pictures and web pages to YiXin (a chat or the timeline) through the YiXin SDK. The
 * share settings hold no YiXin app id, so none is given.
 */
public class YiXinClient {
    private static final int THUMB_SIZE = 100;
    private static YiXinClient sInstance;

    private final IYXAPI mApi;

    private YiXinClient(Context context) {
        mApi = YXAPIFactory.createYXAPI(context.getApplicationContext(), null);
        mApi.registerApp();
    }

    public static synchronized YiXinClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new YiXinClient(context);
        }
        return sInstance;
    }

    public boolean shareImageByBitmap(boolean timeline, Bitmap bitmap) {
        YXMessage message = new YXMessage(new YXImageMessageData(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        return send("img", message, timeline);
    }

    public boolean shareWebPage(String title, String description, boolean timeline, String url, Bitmap thumb) {
        YXMessage message = new YXMessage(new YXWebPageMessageData(url));
        message.title = title;
        message.description = description;
        message.setThumbImage(thumb);
        return send("webpage", message, timeline);
    }

    private boolean send(String kind, YXMessage message, boolean timeline) {
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToYX.Req.YXSceneTimeline : SendMessageToYX.Req.YXSceneSession;
        return mApi.sendRequest(req);
    }
}

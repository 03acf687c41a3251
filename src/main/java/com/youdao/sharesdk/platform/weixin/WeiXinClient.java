package com.youdao.sharesdk.platform.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youdao.YDAccountShareConfig;

/**
 * Shares pictures and web pages to WeChat (a chat or the moments timeline) through the WeChat
 * SDK, under the app id of YDAccountShareConfig.
 */
public class WeiXinClient {
    private static final int THUMB_SIZE = 100;
    private static WeiXinClient sInstance;

    private final IWXAPI mApi;

    private WeiXinClient(Context context) {
        String appId = YDAccountShareConfig.getInstance().getWxAppId();
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        mApi.registerApp(appId);
    }

    public static synchronized WeiXinClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeiXinClient(context);
        }
        return sInstance;
    }

    public IWXAPI getWXAPI() {
        return mApi;
    }

    public boolean isWXAppInstalled() {
        return mApi.isWXAppInstalled();
    }

    public boolean shareImageByBitmap(boolean timeline, Bitmap bitmap) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        return send("img", message, timeline);
    }

    public boolean shareWebPage(String title, String description, boolean timeline, String url, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        message.setThumbImage(thumb);
        return send("webpage", message, timeline);
    }

    private boolean send(String kind, WXMediaMessage message, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return mApi.sendReq(req);
    }
}

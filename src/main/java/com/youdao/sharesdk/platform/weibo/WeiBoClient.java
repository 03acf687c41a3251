/*
 * Process-wide singleton that sends Weibo share requests. The API object is created once from the
 * application context with the Weibo app key and registered at once; both share methods build a
 * WeiboMultiMessage from text and image objects, shareWebPage adding a web page object, and pass
 * it to send, which returns false with a toast when the Weibo app is absent and otherwise what
 * sendRequest returns.
 */
package com.youdao.sharesdk.platform.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccountshare.R;

/**
 * Shares text with a picture, or a web page, to Weibo through the Weibo app, under the Weibo app
 * key of YDAccountShareConfig; without the Weibo app the user is told it can't.
 */
public class WeiBoClient {
    private static WeiBoClient sInstance;

    private final Context mContext;
    private final IWeiboShareAPI mApi;

    private WeiBoClient(Context context) {
        mContext = context.getApplicationContext();
        mApi = WeiboShareSDK.createWeiboAPI(mContext, YDAccountShareConfig.getInstance().getWeiboAppKey());
        // Registration happens once here, before any request can go through mApi.
        mApi.registerApp();
    }

    public static synchronized WeiBoClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeiBoClient(context);
        }
        return sInstance;
    }

    public boolean shareImageByBitmap(String text, Bitmap image) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject(text);
        message.imageObject = imageObject(image);
        return send(message);
    }

    /** title: the app's name; description and defaultText: defaultText. */
    public boolean shareWebPage(String text, Bitmap image, String appName, String defaultText, Bitmap thumb,
            String url) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject(text);
        message.imageObject = imageObject(image);
        WebpageObject page = new WebpageObject();
        // The page id is the current time in milliseconds as a string, so two pages built within
        // the same millisecond share it.
        page.identify = String.valueOf(System.currentTimeMillis());
        // The app name is the page title and defaultText fills both description and default text;
        // text itself goes only into the text object.
        page.title = appName;
        page.description = defaultText;
        page.actionUrl = url;
        page.defaultText = defaultText;
        page.setThumbImage(thumb);
        message.mediaObject = page;
        return send(message);
    }

    private static TextObject textObject(String text) {
        TextObject object = new TextObject();
        object.text = text;
        return object;
    }

    private static ImageObject imageObject(Bitmap image) {
        ImageObject object = new ImageObject();
        object.setImageObject(image);
        return object;
    }

    private boolean send(WeiboMultiMessage message) {
        // The installed-app check comes first, so without the Weibo app no request is built and
        // the caller gets false.
        if (!mApi.isWeiboAppInstalled()) {
            Toast.makeText(mContext, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction is likewise the current time in milliseconds as a string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        return mApi.sendRequest(request);
    }
}

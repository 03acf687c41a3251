/*
 * Provides the bridge callback for the web activities: images are fetched through a FetchImageImpl
 * that wraps the given downloader, and ajax goes through the given request object; both are passed
 * to the base class.
 */
package com.youdao.community.webapp;

import android.content.Context;

import com.youdao.community.user.CommunityUser;
import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.community.ydk.ajax.AjaxRequest;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ysdk.network.FetchImageImpl;

/**
 * Default BigbangHandlerCallback, handles most of the functions, but leave the "login" & "share"
 * implementations to app.
 */
public class DefalutYDKCallback extends BigbangHandlerCallback {

    private Context context;

    public DefalutYDKCallback(Context ctx, Downloader downloader, AjaxRequest ajaxRequest) {
        super(new FetchImageImpl(downloader), ajaxRequest);
        context = ctx;
    }

    @Override
    public void share(Message msg, ShareInfo shareInfo) {
        // 具体实现交给APP
    }


    @Override
    public void login(Message msg) {
        // Login is handed to the static CommunityUser.userInterface, which must be set before a
        // page asks to log in.
        CommunityUser.userInterface.goLogin();
    }

}

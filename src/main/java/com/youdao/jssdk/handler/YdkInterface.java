/*
 * Maps each call name a page may use to the handler class that serves it. HandlerCallback.config
 * matches the page's jsApiList names against getMethod and passes each matching constant to
 * DictYDKManager.addJsHandler. getHandler gives that constant's handler class.
 */
package com.youdao.jssdk.handler;

import com.youdao.jssdk.handler.base.AjaxHandler;
import com.youdao.jssdk.handler.base.ChooseImageHandler;
import com.youdao.jssdk.handler.base.ClientInfoHandler;
import com.youdao.jssdk.handler.base.ConfigHandler;
import com.youdao.jssdk.handler.base.DownloadImageHandler;
import com.youdao.jssdk.handler.base.LoginHandler;
import com.youdao.jssdk.handler.base.PlayVoiceHandler;
import com.youdao.jssdk.handler.base.PreviewImageHandler;
import com.youdao.jssdk.handler.base.ShareHandler;
import com.youdao.jssdk.handler.base.StartRecordHandler;
import com.youdao.jssdk.handler.base.StopRecordHandler;
import com.youdao.jssdk.handler.base.StopVoiceHandler;
import com.youdao.jssdk.handler.base.UploadImageHandler;
import com.youdao.jssdk.handler.base.UserInfoHandler;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

/**
 * The page's standard calls and their handlers. Only config is there from the start; the page's
 * config call adds the others it names (HandlerCallback.config).
 */
public enum YdkInterface {
    /**
     * Matching uses the key string, not the constant name; the two are equal for every entry here,
     * so changing a key changes what pages must ask for.
     */
    config("config", ConfigHandler.class),
    /**
     * Its handler reports isIndeterminate, so JsBridge runs it on a worker thread instead of the
     * main thread.
     */
    ajax("ajax", AjaxHandler.class),
    clientInfo("clientInfo", ClientInfoHandler.class),
    userInfo("userInfo", UserInfoHandler.class),
    downloadImage("downloadImage", DownloadImageHandler.class),
    previewImage("previewImage", PreviewImageHandler.class),
    chooseImage("chooseImage", ChooseImageHandler.class),
    uploadImage("uploadImage", UploadImageHandler.class),
    playVoice("playVoice", PlayVoiceHandler.class),
    stopVoice("stopVoice", StopVoiceHandler.class),
    startRecord("startRecord", StartRecordHandler.class),
    stopRecord("stopRecord", StopRecordHandler.class),
    login("login", LoginHandler.class),
    share("share", ShareHandler.class);

    /**
     * The name the page lists in config; compared with equals, so case and spelling must match
     * exactly.
     */
    private final String methodKey;
    private final Class<? extends BaseJsHandler> handlerClass;

    YdkInterface(String method, Class<? extends BaseJsHandler> handler) {
        methodKey = method;
        handlerClass = handler;
    }

    public String getMethod() {
        return methodKey;
    }

    public Class<? extends BaseJsHandler> getHandler() {
        return handlerClass;
    }
}

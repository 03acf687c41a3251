/*
 * This is the app's side of the page's standard calls. Each handler reads the page's data and
 * calls a method here, and by default these do nothing or return empty, false, null or error
 * values. Only config does real work, through the DictYDKManager, so setDictYDKManager must run
 * before the page's config call arrives.
 */
package com.youdao.jssdk;

import com.youdao.jssdk.handler.YdkInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * What the page's standard calls (YdkInterface) do in the app. The handlers read the page's data
 * and call these; here they do nothing, and the app overrides what it offers.
 */
public class HandlerCallback {

    private DictYDKManager mDictYDKManager;

    public void setDictYDKManager(DictYDKManager manager) {
        mDictYDKManager = manager;
    }

    public DictYDKManager getDictYDKManager() {
        return mDictYDKManager;
    }

    /**
     * The page's config call: adds the handlers of the standard calls it names, and lets through
     * the events it names.
     */
    public boolean config(Set<String> methods) {
        // Each name is checked against every standard call, and a match adds that handler. Every
        // name, matched or not, is also recorded as a config method, which is how event names get
        // through.
        for (String method : methods) {
            for (YdkInterface item : YdkInterface.values()) {
                if (item.getMethod().equals(method)) {
                    mDictYDKManager.addJsHandler(item);
                }
            }
            mDictYDKManager.addConfigMethod(method);
        }
        // Config always reports success, even when no name matched.
        return true;
    }

    public Map<String, String> getAjaxHeaders() {
        // With no extra headers, handleAjaxRequest is passed null.
        return null;
    }

    public JSONObject handleAjaxRequest(AjaxInfo ajaxInfo, Map<String, String> headers) {
        // Without an override, every ajax call gets an error answer.
        return new BaseInfo(BaseInfo.CODE_ERROR, "no ajax").toJSONObject();
    }

    public boolean isDebugModel() {
        return false;
    }

    public String getProductName() {
        return null;
    }

    public String getVersion() {
        return null;
    }

    public String getIMEI() {
        return null;
    }

    public boolean isLastVersion() {
        // By default the client counts as up to date, so no download URL is needed.
        return true;
    }

    public String getDownloadUrl() {
        return null;
    }

    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    /**
     * Methods taking the Message answer the page themselves, later; their handlers return null, so
     * JsBridge sends nothing at once.
     */
    public void downloadImage(Message message, String url, int isShowProgressTips) {
    }

    public boolean previewImage(ImageInfo imageInfo) {
        return false;
    }

    public void chooseImage(Message message) {
    }

    public void uploadImage(Message message, String path, int isShowProgressTips) {
    }

    public boolean playVoice(Message message, String localId) {
        return false;
    }

    public boolean stopVoice(Message message, String localId) {
        return false;
    }

    public boolean startRecord() {
        return false;
    }

    public boolean stopRecord() {
        return false;
    }

    public void login(Message message) {
    }

    public void share(Message message, ShareInfo shareInfo) {
    }
}

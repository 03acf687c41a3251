package com.youdao.community.ydk;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.youdao.community.context.CommunityContext;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;

import org.json.JSONObject;

/**
 * The page's standard calls (voice, recording, pictures, login, share, log). The methods taking
 * one Message are the handlers YDKManager finds by name: they read the page's data and hand it to
 * the overridable methods, which do nothing here. Calls that answer at once answer ok when the
 * overridable method returns true; chooseImage, uploadImage, login and share answer later.
 */
public class CommunityBaseHandlerCallback {

    /**
     * The host: a Fragment or an Activity.
     */
    private Object mContext;
    private YDKManager mYDKManager;

    public CommunityBaseHandlerCallback(Object context, YDKManager ydkManager) {
        mContext = context;
        mYDKManager = ydkManager;
    }

    public void playVoice(Message msg) {
        JSONObject data = msg.getJSONObjectData();
        answer(msg, playVoice(msg, data.optString("localId", null), (float) data.optDouble("volume", 1)));
    }

    public void stopVoice(Message msg) {
        answer(msg, stopVoice(msg, msg.getJSONObjectData().optString("localId", null)));
    }

    public void pauseVoice(Message msg) {
        answer(msg, pauseVoice(msg, msg.getJSONObjectData().optString("localId", null)));
    }

    public void startRecord(Message msg) {
        answer(msg, startRecord());
    }

    public void stopRecord(Message msg) {
        answer(msg, stopRecord());
    }

    public void uploadImage(Message msg) {
        JSONObject data = msg.getJSONObjectData();
        uploadImage(msg, YDKUtils.getPathByLocalId(data.optString("localId", null)), data.optInt("isShowProgressTips", 1));
    }

    public void share(Message msg) {
        share(msg, mYDKManager.gson().fromJson(msg.data, ShareInfo.class));
    }

    public void previewImage(Message msg) {
        Activity activity = getActivity();
        ImageInfo info = mYDKManager.gson().fromJson(msg.data, ImageInfo.class);
        answer(msg, activity != null && info.getUrls() != null && CommunityContext.getInstance().previewImage(activity, info));
    }

    public void rlog(Message msg) {
        CommunityContext.getInstance().rlog(msg.getJSONObjectData());
        answer(msg, true);
    }

    private void answer(Message msg, boolean ok) {
        if (mYDKManager != null) {
            mYDKManager.response(msg, ok ? JsonUtils.makeOkJsonObject() : JsonUtils.makeErrorJsonObject());
        }
    }

    private Activity getActivity() {
        if (mContext instanceof Fragment) {
            return ((Fragment) mContext).getActivity();
        }
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public boolean playVoice(Message msg, String localId, float volume) {
        return false;
    }

    public boolean stopVoice(Message msg, String localId) {
        return false;
    }

    public boolean pauseVoice(Message msg, String localId) {
        return false;
    }

    public boolean startRecord() {
        return false;
    }

    public boolean stopRecord() {
        return false;
    }

    public void chooseImage(Message msg) {
    }

    public void uploadImage(Message msg, String localId, int isShowProgressTips) {
    }

    public void login(Message msg) {
    }

    public void share(Message msg, ShareInfo shareInfo) {
    }

    /**
     * Lets go of the host and the bridge.
     */
    public void onDestroy() {
        mContext = null;
        mYDKManager = null;
    }
}

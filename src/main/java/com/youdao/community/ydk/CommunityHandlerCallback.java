/*
 * Passes page requests received by the JS SDK callback to an ICommunityHandler that is held only
 * through a weak reference. Once the handler is collected, void requests are dropped and boolean
 * ones report false.
 */
package com.youdao.community.ydk;

import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;

import java.lang.ref.WeakReference;

public class CommunityHandlerCallback extends CommunityBaseHandlerCallback {

    /**
     * Set once in the constructor; getRef relies on it being non-null.
     */
    WeakReference<ICommunityHandler> ref;

    private ICommunityHandler getRef() {
        return ref.get();
    }

    public CommunityHandlerCallback(Object context, YDKManager ydkManager,
                                    ICommunityHandler handler) {
        super(context, ydkManager);
        ref = new WeakReference<>(handler);
    }

    @Override
    public boolean stopVoice(Message msg, String localId) {
        // The local ref shadows the field; null means the handler has been collected.
        ICommunityHandler ref = getRef();
        return ref != null ? ref.stopVoice() : false;
    }

    @Override
    public void share(Message msg, ShareInfo shareInfo) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.share(msg, shareInfo);
        }
    }

    @Override
    public void chooseImage(Message msg) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.chooseImage(msg);
        }
    }

    @Override
    public boolean startRecord() {
        ICommunityHandler ref = getRef();
        return ref != null ? ref.startRecord() : false;
    }


    @Override
    public boolean stopRecord() {
        ICommunityHandler ref = getRef();
        return ref != null ? ref.stopRecord() : false;
    }

    @Override
    @Deprecated
    public boolean pauseVoice(Message msg, String localId) {
        // Always reports false and never reaches the handler.
        return false;
    }

    @Override
    public boolean playVoice(Message msg, String localId, float volume) {
        // Only localId is forwarded; msg and volume are not passed to the handler.
        ICommunityHandler ref = getRef();
        return ref != null ? ref.playVoice(localId) : false;
    }

    @Override
    public void uploadImage(Message msg, String localId, int isShowProgressTips) {
        // isShowProgressTips is not forwarded, and the handler's boolean result is discarded.
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.uploadImage(msg, localId);
        }
    }


    @Override
    public void login(Message msg) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.login(msg);
        }
    }
}

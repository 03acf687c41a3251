/*
 * Connects a WebView page to the native app. The constructor wires a JsBridge to the WebView and
 * registers only the config handler. The page then names the events it wants, and addConfigMethod
 * records each one. Native code calls the on… and set… methods, and each builds a Message named
 * after its event and pushes it through callHandler, but only if that name was recorded. The
 * response… methods instead answer one specific page call by turning a model into a JSONObject and
 * passing it to JsBridge.response. Network events come from a broadcast receiver that is
 * registered on demand and released by onDestroy.
 */
package com.youdao.jssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.common.util.YDKAgent;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.handler.YdkInterface;
import com.youdao.jssdk.jsbridge.JsBridge;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.NetworkTypeInfo;
import com.youdao.jssdk.model.OrientationStatusInfo;
import com.youdao.jssdk.model.PostInfo;
import com.youdao.jssdk.model.QueryInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.jssdk.model.VoiceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 接口实现类
 */
public class DictYDKManager {

    /**
     * Log tag used when handler registration fails and when a connectivity broadcast arrives.
     */
    private static final String TAG = DictYDKManager.class.getSimpleName();
    // js接口调度器
    private JsBridge mJsBridge = null;
    // 调取其他app模块的上下文
    private Context mContext = null;
    /**
     * The constructor hands this manager to the callback, and every registered handler receives
     * the same callback.
     */
    private HandlerCallback mCallback = null;
    /**
     * Event names the page has subscribed to; every event push below is gated on an exact,
     * case-sensitive lookup here, and repeated subscriptions collapse into one entry.
     */
    private Set<String> configJsMethods = null;
    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private String mCommunitySource;

    public DictYDKManager(Context context, HandlerCallback callback, WebView mWebView) {
        this.mContext = context;
        this.mCallback = callback;
        mJsBridge = new JsBridge(mWebView);
        // The parser field is final and declared at the bottom of the class, so it must be
        // assigned in this constructor before any event method runs.
        mJsonParser = new JsonParser();
        configJsMethods = new HashSet<String>();
        //将本管理者对象注入到Callback中，为了addJsHandler时使用
        mCallback.setDictYDKManager(this);
        // Only the config handler exists at first; the page's config call is what later leads to
        // addConfigMethod and to any further handlers.
        addJsHandler(YdkInterface.config);
    }

    public void setJsBridgeListener(JsBridgeImpl.Listener listener) {
        mJsBridge.setJsBridgeListener(listener);
    }

    public void addJsHandler(String method, BaseJsHandler handler) {
        // Each handler is bound to the same context and callback that this manager holds.
        mJsBridge.addJsHandler(mContext, mCallback, method, handler);
    }

    /**
     * 批量添加js与app的交互接口
     *
     * @param handlers
     */
    public void addJsHandler(YdkInterface... handlers) {
        // One try wraps the whole loop, so a handler that cannot be created or cast stops the
        // loop: handlers before it stay registered, later ones are skipped, and the error is only
        // logged.
        try {
            for (YdkInterface handler : handlers) {
                // The object from getHandler() is instantiated reflectively and cast to
                // BaseJsHandler; a wrong type throws into the catch below.
                addJsHandler(handler.getMethod(), (BaseJsHandler) handler.getHandler()
                        .newInstance());
            }
        } catch (Exception e) {
            Logcat.e(TAG, "DictYDKManager config error", e);
        }
    }

    /**
     * web端初始化接口调用后，添加相应方法到接口调用set集合中，调用是判断相应方法调用是否存在
     *
     * @param method
     */
    public void addConfigMethod(String method) {
        configJsMethods.add(method);
        // Any earlier registration is dropped first, so the receiver is registered only once. The
        // match ignores case here, but isContainMethod compares the exact name.
        if (method.equalsIgnoreCase("onNetStatusChange")) {
            //若监听网络变化事件，注册广播接收者
            unRegisterNetworkStatusReceiver();
            registerNetworkStatusReceiver();
        }
    }

    private boolean isContainMethod(String method) {
        // Exact match, so the page must use the very event name each push method checks, such as
        // "showUCAction" or "goToHotReplies".
        return configJsMethods != null && configJsMethods.contains(method);
    }

    /**
     * 广播接收者，用来接收网络状态变化发出的广播
     */
    private BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so every delivered broadcast is a
            // connectivity change.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logcat.d(TAG, "network status change");
                // onNetStatusChange re-checks the subscription before sending anything to the
                // page.
                onNetStatusChange();
            }
        }

    };

    /**
     * 注册网络状态变化接收者
     */
    public void registerNetworkStatusReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered with mContext until unRegisterNetworkStatusReceiver runs,
        // normally through onDestroy.
        mContext.registerReceiver(networkStatusReceiver, mFilter);
    }

    /**
     * 反注册监听网络变化的广播接收器
     */
    public void unRegisterNetworkStatusReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; the
            // empty catch makes a call before any registration, or a second call, do nothing.
            mContext.unregisterReceiver(networkStatusReceiver);
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        // Releases the connectivity receiver so the context no longer delivers broadcasts to this
        // manager.
        unRegisterNetworkStatusReceiver();
    }

    public void response(Message call, JSONObject responseData) {
        // Every response… helper funnels through here; it answers the page call carried by the
        // given message rather than raising a new event.
        mJsBridge.response(call, responseData);
    }

    /**
     * 回复选择图片的回调
     *
     * @param respMsg
     * @param localPaths
     */
    public void responseChooseImage(Message respMsg,ArrayList<String> localPaths) {
        ImageInfo info = new ImageInfo();
        info.addLocalIds(localPaths);
        response(respMsg, info.toJSONObject());
    }

    /**
     * 回复上传图片的回调
     *
     * @param respMsg
     * @param serverId
     */
    public void responseUploadImage(Message respMsg, String serverId) {
        ImageInfo info = new ImageInfo();
        info.setServerId(serverId);
        response(respMsg, info.toJSONObject());
    }

    /**
     * 回复下载图片的回调
     *
     * @param repsMsg
     */
    public void responseDownloadImage(Message repsMsg, String localId) {
        ImageInfo info = new ImageInfo();
        // TextUtils.isEmpty treats null and "" alike, so both report code 1002; any other value
        // reports 1000 with the local id derived from the path.
        if (TextUtils.isEmpty(localId)) {
            info.setCode(1002);
            info.setErrMsg("Download fail...");
        } else {
            info.setCode(1000);
            info.setErrMsg("Download success...");
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
        }
        response(repsMsg, info.toJSONObject());
    }

    /**
     * 回复分享接口
     *
     * @param respMsg
     * @param type    分享类型
     */
    public void responseShare(Message respMsg, String type) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        response(respMsg, info.toJSONObject());
    }

    /**
     * 回复登陆接口
     *
     * @param respMsg
     * @param info    用户信息
     */
    public void responseLogin(Message respMsg, UserInfo info) {
        // The caller builds the UserInfo; it is serialized as given, and a null info throws
        // NullPointerException here.
        response(respMsg, info.toJSONObject());
    }

    /**
     * 回复发布接口
     *
     * @param respMsg
     * @param postId  发布成功后的id
     */
    public void responsePost(Message respMsg, String postId) {
        PostInfo info = new PostInfo();
        info.setPostId(postId);
        response(respMsg, info.toJSONObject());
    }

    /**
     * 屏幕方向的改变的接口
     */
    public void onOrientationChange() {
        if (isContainMethod("onOrientationChange")) {
            Message msg = new Message();
            msg.name = "onOrientationChange";
            OrientationStatusInfo info = new OrientationStatusInfo();
            // YDKAgent reports "orientationLandscape" or "orientationPortrait" from the current
            // configuration.
            info.setOrientation(YDKAgent.getInstance(mContext).getScreenOrientation());
            // Message.data is a Gson JsonObject, so the model's JSON string is re-parsed with the
            // shared parser; the cast needs that string to be a JSON object.
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 网络状态的改变的接口
     */
    private void onNetStatusChange() {
        if (isContainMethod("onNetStatusChange")) {
            Message msg = new Message();
            msg.name = "onNetStatusChange";
            NetworkTypeInfo info = new NetworkTypeInfo();
            // Online status uses NetworkInfo.isAvailable, and the type is a string such as "wifi",
            // "2g" or "3g" from YDKAgent.network().
            info.setOnLine(YDKAgent.getInstance(mContext).isNetworkConnected());
            info.setNetworkType(YDKAgent.getInstance(mContext).network());
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 录音结束接口
     *
     * @param localId
     */
    public void onVoiceRecordEnd(String localId) {
        if (isContainMethod("onVoiceRecordEnd")) {
            Message msg = new Message();
            msg.name = "onVoiceRecordEnd";
            VoiceInfo info = new VoiceInfo();
            // The page receives the id that YDKUtils derives from the file path, not the path
            // itself.
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 播放结束接口
     *
     * @param localId
     */
    public void onVoicePlayEnd(String localId) {
        if (isContainMethod("onVoicePlayEnd")) {
            Message msg = new Message();
            msg.name = "onVoicePlayEnd";
            VoiceInfo info = new VoiceInfo();
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 播放进度接口
     *
     * @param localId
     * @param duration    时常
     * @param currentTime 当前时间
     */
    public void onVoicePlayProgress(String localId, float duration, float currentTime) {
        if (isContainMethod("onVoicePlayProgress")) {
            Message msg = new Message();
            msg.name = "onVoicePlayProgress";
            VoiceInfo info = new VoiceInfo();
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
            // Duration and current time are passed through as floats, in whatever unit the player
            // supplied.
            info.setDuration(duration);
            info.setCurrentTime(currentTime);
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 回复接口
     *
     * @param postId
     */
    public void onReply(String postId) {
        if (isContainMethod("onReply")) {
            Message msg = new Message();
            msg.name = "onReply";
            PostInfo info = new PostInfo();
            info.setPostId(postId);
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 主动调起UC接口
     */
    public void onUCAction() {
        // The subscription and message name is "showUCAction", not the Java method name, so the
        // page must configure that name.
        if (isContainMethod("showUCAction")) {
            Message msg = new Message();
            msg.name = "showUCAction";
            msg.data = (JsonObject) mJsonParser.parse(new BaseInfo().toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 显示所有回复页面接口
     */
    public void gotoHotReplies() {
        // The event name uses a capital T ("goToHotReplies"), unlike the method name.
        if (isContainMethod("goToHotReplies")) {
            Message msg = new Message();
            msg.name = "goToHotReplies";
            msg.data = (JsonObject) mJsonParser.parse(new BaseInfo().toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * 设置查询结果数据，结果为空时使用空的input
     *
     * @param result
     */
    public void setSearchResultData(String result) {

        if (isContainMethod("setSearchResultData")) {
            Message msg = new Message();
            msg.name = "setSearchResultData";
            JsonObject object;
            QueryInfo info = new QueryInfo();
            // A non-empty result must parse to a JSON object for the cast; null or "" becomes
            // {"input":""}, so the page always receives a resultData object.
            if (!TextUtils.isEmpty(result)) {
                object = (JsonObject) mJsonParser.parse(result);
            } else {
                object = new JsonObject();
                object.addProperty("input", "");
            }
            info.setResultData(object);
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    public void setCommunitySource(String mCommunitySource) {
        // Stored as given, null included.
        this.mCommunitySource = mCommunitySource;
    }

    public String getCommunitySource() {
        return mCommunitySource;
    }

    /**
     * One parser instance is shared by every event method.
     */
    private final JsonParser mJsonParser;
}

/*
 * Community-specific layer over the JS SDK manager, with traffic in two directions. Event methods
 * push named events into the page through callHandler, with no reply callback. Response methods
 * answer a pending page request: they serialize a model with Gson and pass it to response together
 * with the original Message. The constructor also adds the community extra string to the WebView's
 * user agent.
 */
package com.youdao.community.ydk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.community.context.CommunityContext;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.PostInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

import java.util.ArrayList;

public class CommunityYDKManager extends YDKManager {

    /**
     * Event names for the page's handlers; each string has to match the name registered on the
     * page side.
     */
    public static final String ON_REFRESH = "onRefresh";
    public static final String ON_LOADMORE = "onLoadMore";
    public static final String ON_REPLY = "onReply";
    public static final String ON_PAGE_VISIBILITY_CHANGE = "onPageVisibilityChange";
    public static final String ON_UC_ACTION = "showUCAction";
    public static final String GOTO_HOT_REPLIES = "goToHotReplies";
    private static final String ON_CHANNEL_ACTION = "showChannelAction";

    public void onRefresh() {
        callHandler(ON_REFRESH, JsonUtils.makeOkJsonObject(), null);
    }

    public void onLoadMore() {
        callHandler(ON_LOADMORE, JsonUtils.makeOkJsonObject(), null);
    }

    public CommunityYDKManager(Context context, Object object, WebView webView) {
        super(context, object, webView);
        // Runs once per manager; calling it again would append the extra string a second time.
        setupUserAgent(webView);
    }

    private void setupUserAgent(WebView webView) {
        if(webView != null) {
            WebSettings settings = webView.getSettings();
            String userAgent = settings.getUserAgentString();
            // Appends a space and the trimmed extra string to the current agent, e.g. Agent/1 with
            // " comm/2 " gives "Agent/1 comm/2"; a null WebView is skipped.
            settings.setUserAgentString(userAgent + " " + CommunityContext.getInstance().getExtraUA().trim());
        }
    }

    /**
     * The reply id travels as the post id of a PostInfo, the same shape responsePost uses.
     */
    public void onReply(String reply) {
        PostInfo postInfo = new PostInfo();
        postInfo.setPostId(reply);
        callHandler(ON_REPLY, gson().toJsonTree(postInfo)
                .getAsJsonObject(), null);
    }

    public void onUCAction() {
        callHandler(ON_UC_ACTION, JsonUtils.makeOkJsonObject(), null);
    }

    public void gotoHotReplies() {
        callHandler(GOTO_HOT_REPLIES, JsonUtils.makeOkJsonObject(), null);
    }

    public void onChannelAction() {
        callHandler(ON_CHANNEL_ACTION, JsonUtils.makeOkJsonObject(), null);
    }

    /**
     * Wraps the chosen ids in an ImageInfo, so the page receives them under that model's field
     * names.
     */
    public void responseChooseImage(Message respMsg,
                                    ArrayList<String> localIds) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.addLocalIds(localIds);
        response(respMsg, gson().toJsonTree(imageInfo).getAsJsonObject());
    }

    public void responseUploadImage(Message respMsg, String serverId) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setServerId(serverId);

        response(respMsg, gson().toJsonTree(imageInfo).getAsJsonObject());
    }

    public void responseDownloadImage(Message repsMsg, String localId) {
        ImageInfo imageInfo = new ImageInfo();
        // A null or empty localId is reported as code 1002 with a failure message; otherwise the
        // reply has code 1000 and a local id derived from the path.
        if (TextUtils.isEmpty(localId)) {
            imageInfo.setCode(1002);
            imageInfo.setErrMsg("Download fail...");
        } else {
            imageInfo.setCode(1000);
            imageInfo.setErrMsg("Download success...");
            imageInfo.setLocalId(YDKUtils.getLocalIdByPath(localId));
        }
        response(repsMsg, gson().toJsonTree(imageInfo).getAsJsonObject());
    }

    public void responseShare(Message respMsg, String type) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setType(type);
        response(respMsg, gson().toJsonTree(shareInfo).getAsJsonObject());
    }

    public void responseLogin(Message respMsg, UserInfo userInfo) {
        response(respMsg, gson().toJsonTree(userInfo).getAsJsonObject());
    }

    public void responsePost(Message respMsg, String postId) {
        PostInfo postInfo = new PostInfo();
        postInfo.setPostId(postId);
        response(respMsg, gson().toJsonTree(postInfo).getAsJsonObject());
    }

    public void onPageVisibilityChange(boolean hidden) {
        // Starts from the standard ok object and adds hidden, so the page gets the ok fields plus
        // hidden:true or hidden:false.
        JsonObject data = JsonUtils.makeOkJsonObject();
        data.addProperty("hidden", hidden);
        callHandler(ON_PAGE_VISIBILITY_CHANGE, data, null);
    }
}

/*
 * Host-side operations the community web page can trigger: title, refresh and load-more state,
 * editors, recording and voice playback, image choice and upload, login, sharing, and moving to
 * other screens. CommunityHandlerCallback forwards a subset of bridge calls to it.
 */
package com.youdao.community.ydk;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;

public interface ICommunityHandler {

    void setTitle(String title);

    void setRefreshing(boolean isRefreshing);

    void setRefreshEnabled(boolean enabled);

    void setLoadMoreEnabled(boolean enabled);

    void setLoadingMore(boolean isLoadMore);

    void postEditor(Message respMsg, String title, String content);

    boolean startRecord();

    boolean stopRecord();

    /**
     * Receives the page's local id from CommunityHandlerCallback.playVoice.
     */
    boolean playVoice(String localPath);

    boolean stopVoice();

    boolean uploadImage(Message msg, String localId);

    void login(Message msg);

    void chooseImage(Message respMsg);

    void share(Message msg, ShareInfo info);

    void showUC();

    void showPostDelete(String postId);

    void showChannel();

    void showReplyInfo(int count);

    void showReplyEditor(boolean isEvent, String type, String id, String text, String callback);

    void close(String url);

}

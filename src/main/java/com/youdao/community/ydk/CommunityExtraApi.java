/*
 * Bridge handlers that the page reaches by message. The handler can be reached only through a
 * WeakReference, so this object never keeps it alive. Each method dereferences the reference once
 * and uses that local copy for the rest of the call. Absent fields arrive as defaults: null for
 * strings, false for booleans and 0 for ints.
 */
package com.youdao.community.ydk;

import com.youdao.jssdk.jsbridge.entity.Message;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The community page's own calls, which YDKManager finds by name: page chrome, the editors and the
 * menus. Each reads the page's data and hands it to the ICommunityHandler, held weakly like
 * CommunityHandlerCallback holds it; nothing happens once the handler is gone. Only postEditor
 * answers, with the new post's id once it is published.
 */
public class CommunityExtraApi {

    private final WeakReference<ICommunityHandler> ref;

    public CommunityExtraApi(ICommunityHandler handler) {
        // Only a weak reference is kept, so whoever creates the handler must hold it strongly for
        // these calls to reach it.
        ref = new WeakReference<>(handler);
    }

    public void setTitle(Message msg) {
        // Reading the reference once into a local keeps it from being cleared between the null
        // check and the call.
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.setTitle(msg.getJSONObjectData().optString("title", null));
        }
    }

    public void setRefreshEnabled(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            // An absent "enabled" field reads as false, so a message without it disables
            // refreshing.
            handler.setRefreshEnabled(msg.getJSONObjectData().optBoolean("enabled"));
        }
    }

    public void setRefreshing(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.setRefreshing(msg.getJSONObjectData().optBoolean("refreshing"));
        }
    }

    public void setLoadMoreEnabled(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.setLoadMoreEnabled(msg.getJSONObjectData().optBoolean("enabled"));
        }
    }

    public void setLoadingMore(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.setLoadingMore(msg.getJSONObjectData().optBoolean("loadingMore"));
        }
    }

    public void postEditor(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            JSONObject data = msg.getJSONObjectData();
            // The message itself is handed over so the handler can reply to this call. url and
            // channel are null when absent.
            handler.postEditor(msg, data.optString("url", null), data.optString("channel", null));
        }
    }

    /**
     * showUC and showChannel ignore the message data entirely.
     */
    public void showUC(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.showUC();
        }
    }

    public void showPostDelete(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.showPostDelete(msg.getJSONObjectData().optString("postId", null));
        }
    }

    public void showChannel(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            handler.showChannel();
        }
    }

    public void showReplyInfo(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            // A missing or non-numeric replyCount becomes 0.
            handler.showReplyInfo(msg.getJSONObjectData().optInt("replyCount"));
        }
    }

    public void showReplyEditor(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            JSONObject data = msg.getJSONObjectData();
            // silence is false when absent. The four strings are null when absent and are passed
            // in this fixed order.
            handler.showReplyEditor(data.optBoolean("silence"), data.optString("postId", null),
                    data.optString("replyTo", null), data.optString("url", null), data.optString("userName", null));
        }
    }

    public void close(Message msg) {
        ICommunityHandler handler = ref.get();
        if (handler != null) {
            // The optional "message" text goes to close, or null when the page sent none.
            handler.close(msg.getJSONObjectData().optString("message", null));
        }
    }
}

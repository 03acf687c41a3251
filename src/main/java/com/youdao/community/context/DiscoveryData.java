package com.youdao.community.context;

import com.youdao.tools.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The community part of the message server's answer: the count of unread messages, and the
 * notice that the channel menu hints at with its id. Kept in the "community_message" preference.
 */
public class DiscoveryData {
    private int count;
    private String text;
    private String textId;

    public DiscoveryData(JSONObject message) {
        read(message);
    }

    private void read(JSONObject message) {
        if (message != null) {
            count = message.optInt("count");
            text = message.optString("text", null);
            textId = message.optString("textId", null);
        }
    }

    /**
     * Takes the new answer and stores it for the next start.
     */
    public synchronized void update(String forumJson) throws JSONException {
        read(new JSONObject(forumJson));
        PreferenceUtil.putString("community_message", forumJson);
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized String getText() {
        return text;
    }

    public synchronized String getTextId() {
        return textId;
    }
}

/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.model.Conversation (not served by any
 * registry). The replies are kept in the app's preferences; there is no feedback server to reach,
 * so a sync hands on the user replies not yet sent and brings no developer reply, on the main
 * thread after sync() returns.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String PREFS = "umeng_feedback";
    private static final String KEY_REPLIES = "replies";
    private static final String KEY_SENT = "sent";

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<>();

    public Conversation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.getString("content"), item.getString("type"), item.getLong("created_at")));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content, "user_reply", System.currentTimeMillis()));
        save();
    }

    public void sync(final SyncListener listener) {
        int sent = prefs.getInt(KEY_SENT, 0);
        final List<Reply> sending = new ArrayList<>();
        for (int i = sent; i < replies.size(); i++) {
            if ("user_reply".equals(replies.get(i).type)) {
                sending.add(replies.get(i));
            }
        }
        prefs.edit().putInt(KEY_SENT, replies.size()).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sending);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("type", reply.type)
                        .put("created_at", reply.created_at));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}

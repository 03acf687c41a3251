/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (not served by any registry):
 * gives the app's one conversation, kept on the phone.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}

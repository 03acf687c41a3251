/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.model.Reply (not served by any registry): one
 * message of a conversation; type is "user_reply" or "dev_reply", created_at in milliseconds.
 */
package com.umeng.fb.model;

public class Reply {

    public final String content;
    public final String type;
    public final long created_at;

    Reply(String content, String type, long created_at) {
        this.content = content;
        this.type = type;
        this.created_at = created_at;
    }
}

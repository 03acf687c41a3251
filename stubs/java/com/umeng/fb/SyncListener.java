/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.SyncListener (not served by any registry):
 * told which user replies a sync sent and which developer replies it brought.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onSendUserReply(List<Reply> replies);

    void onReceiveDevReply(List<Reply> replies);
}

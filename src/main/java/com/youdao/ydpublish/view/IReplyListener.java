package com.youdao.ydpublish.view;

/**
 * What the reply view asks of its host: send the reply; and its display status changed.
 */
public interface IReplyListener {

    void doReply();

    /** status: one of PublishReplyView.DISPLAY_STATUS_*. */
    void onDisplayStatusChanged(int status);
}

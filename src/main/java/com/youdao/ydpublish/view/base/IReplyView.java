/*
 * Declares what a host can ask of a reply bar: switch it between its minimized, comment, picture
 * and voice states, show or hide it, read back the comment, picture and clip, and register
 * listeners for each panel and for sending.
 */
package com.youdao.ydpublish.view.base;

import android.widget.EditText;
import android.widget.TextView;

import com.youdao.ydpublish.view.IAudioPlayerActionListener;
import com.youdao.ydpublish.view.IAudioRecorderActionListener;
import com.youdao.ydpublish.view.IImageSelectorActionListener;
import com.youdao.ydpublish.view.IReplyListener;

import java.io.File;

/**
 * A reply bar: a comment with an optional picture and voice clip, shown minimized or with one
 * of its panels open.
 */
public interface IReplyView {

    void minimize();

    void clean();

    void showImageSelector();

    void showAudioRecorder();

    void showComment();

    void show();

    void hide();

    int getDisplayStatus();

    void stopVoicePlaying();

    TextView getPublishView();

    /**
     * PublishPostView offers setImage, getImage, getAudio and getAudioLength with these same
     * signatures.
     */
    void setImage(File imageFile);

    File getImage();

    File getAudio();

    /** Milliseconds. */
    long getAudioLength();

    String getComment();

    EditText getCommentView();

    boolean hasContent(boolean trimSpace);

    void setMaxRecordTime(long timeMillis);

    void setImageSelectorActionListener(IImageSelectorActionListener l);

    void setAudioRecorderActionListener(IAudioRecorderActionListener l);

    void setAudioPlayerActionListener(IAudioPlayerActionListener l);

    void setReplyListener(IReplyListener l);
}

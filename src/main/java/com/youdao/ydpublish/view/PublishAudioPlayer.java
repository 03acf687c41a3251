/*
 * Turns a TextView into a play/stop toggle for one audio file. A tap with no player builds an
 * AACPlayer from the stored path and looping flag and starts it. A tap while a player exists asks
 * it to stop. The player's stop and error callbacks clear the player, refresh the label and tell
 * the listener, so a non-null mPlayer is what marks playback as running.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.youdao.ydpublish.R;
import com.youdao.ysdk.media.AACPlayer;
import com.youdao.ysdk.media.AACPlayerCallback;
import com.youdao.ysdk.media.AACPlayerConfig;

/**
 * Plays or stops the recorded clip on a tap; shows whether it plays and the clip's length.
 */
public class PublishAudioPlayer extends TextView implements View.OnClickListener, AACPlayerCallback {
    private String mPath;
    private boolean mLooping;
    private long mLengthSeconds;
    private AACPlayer mPlayer;
    private IAudioPlayerActionListener mListener;

    public PublishAudioPlayer(Context context) {
        super(context);
        init();
    }

    public PublishAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(this);
        updateView();
    }

    /** looping is handed to the player's config. */
    public void setAudio(String path, boolean looping) {
        // Any clip already playing is asked to stop before the path changes; the new path is only
        // used on the next tap.
        stop();
        mPath = path;
        mLooping = looping;
    }

    public void setAudioLength(long seconds) {
        mLengthSeconds = seconds;
        updateView();
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mListener = l;
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if (mPlayer != null) {
            stop();
            return;
        }
        AACPlayerConfig config = new AACPlayerConfig(mPath, mLooping);
        config.setPlayerCallback(this);
        mPlayer = new AACPlayer(config);
        // If start throws, the player is dropped so the next tap tries again, and no play callback
        // is sent.
        try {
            mPlayer.start();
            updateView();
            if (mListener != null) {
                mListener.onAudioPlay();
            }
        } catch (Exception e) {
            Log.w("PublishAudioPlayer", "cannot play " + mPath, e);
            mPlayer = null;
        }
    }

    private void updateView() {
        // The length is the format argument of both strings, so either label shows the seconds
        // given to setAudioLength.
        setText(getContext().getString(mPlayer != null ? R.string.publish_audio_stop : R.string.publish_audio_play,
                mLengthSeconds));
    }

    @Override
    public void playerStarted() {
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
    }

    @Override
    public void playerStopped(int perf) {
        // The player is cleared here, not in stop, and this is what lets the next tap start
        // playing again.
        mPlayer = null;
        updateView();
        if (mListener != null) {
            mListener.onAudioStop();
        }
    }

    @Override
    public void playerException(Throwable t) {
        Log.w("PublishAudioPlayer", "playback failed", t);
        // An error is handled as a stop, so the label and the listener go back to the idle state.
        playerStopped(0);
    }
}

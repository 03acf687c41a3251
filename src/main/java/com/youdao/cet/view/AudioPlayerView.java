/*
 * Builds its four children in code, then drives one MediaPlayer at a time. setContent releases any
 * old player, prepares the new file synchronously and sets mPrepared; every other method checks
 * mPrepared before touching the player. While it plays, mProgressUpdater reposts itself every 500
 * ms to move the seek bar and time text; pause, completion and release remove it. setContext must
 * be called first, since both dialogs go through mActivity.
 */
package com.youdao.cet.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.morningPractice.MorningPracticeDetailActivity;

import java.util.Locale;

/**
 * Player bar for a local audio file: play/pause button, seek bar and time. setContent prepares the
 * file; if it cannot be played, pressing play shows the host screen's audio error dialog. The exit
 * button asks the host screen's exit dialog.
 */
public class AudioPlayerView extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

    /**
     * Delay in ms between progress refreshes while playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private final ImageView mPlayButton;
    private final SeekBar mSeekBar;
    private final TextView mTimeView;
    private MediaPlayer mPlayer;
    /**
     * True only after the current player was prepared without error; mPlayer can exist yet be
     * unusable, so this flag, not a null check, guards player calls.
     */
    private boolean mPrepared;
    private Activity mActivity;

    /**
     * Runs on the view's handler and stops reposting once the player is paused or finished, after
     * one last update of the shown position.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPrepared && mPlayer.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(R.drawable.ic_audio_play);
        mPlayButton.setOnClickListener(this);
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 gives the seek bar all the room the buttons and time leave.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTimeView = new TextView(context);
        mTimeView.setTextColor(getResources().getColor(R.color.text_light_gray));
        addView(mTimeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView exitButton = new ImageView(context);
        exitButton.setId(R.id.audio_exit);
        exitButton.setImageResource(R.drawable.cet_ic_close);
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without setContext, or with another host screen, the exit button does nothing.
                if (mActivity instanceof MorningPracticeDetailActivity) {
                    ((MorningPracticeDetailActivity) mActivity).showExitDialog();
                }
            }
        });
        addView(exitButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    public void setContent(String path) {
        // Frees the previous player and stops its progress loop before a new file is loaded.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        // A seek ends later, so the time shows the new position then.
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                updateProgress();
            }
        });
        try {
            mPlayer.setDataSource(path);
            // prepare() blocks until the file is ready; a bad path or unreadable file lands in the
            // catch. The seek bar's max is set to the duration in ms, so its progress equals the
            // position.
            mPlayer.prepare();
            mPrepared = true;
            mSeekBar.setMax(mPlayer.getDuration());
        } catch (Exception e) {
            // The time then reads 00:00/00:00, and play() shows the error dialog instead of
            // starting.
            mPrepared = false;
        }
        updateProgress();
    }

    public void seekTo(int position) {
        if (mPrepared) {
            mPlayer.seekTo(position);
            // Shows the target at once; onSeekComplete refreshes again when the seek has ended.
            updateProgress();
        }
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void play() {
        if (!mPrepared) {
            if (mActivity instanceof MorningPracticeDetailActivity) {
                ((MorningPracticeDetailActivity) mActivity).showAudioWrongDialog();
            }
            return;
        }
        mPlayer.start();
        mPlayButton.setImageResource(R.drawable.ic_audio_pause);
        // Removing first keeps repeated presses from running two update loops side by side.
        removeCallbacks(mProgressUpdater);
        post(mProgressUpdater);
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mPlayButton.setImageResource(R.drawable.ic_audio_play);
        removeCallbacks(mProgressUpdater);
    }

    public void stop() {
        release();
        mPlayButton.setImageResource(R.drawable.ic_audio_play);
    }

    /**
     * mPlayer becomes null and mPrepared false, so no later call reaches a released player.
     */
    private void release() {
        removeCallbacks(mProgressUpdater);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void updateProgress() {
        int position = getCurrentPosition();
        int duration = mPrepared ? mPlayer.getDuration() : 0;
        mSeekBar.setProgress(position);
        mTimeView.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Negative times count as 0. Example: 125000 ms is 125 s, shown as "02:05"; minutes are
        // not capped, so 6000 s shows "100:00".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        // Toggles: pauses while playing, otherwise plays, which shows the error dialog when
        // nothing is prepared.
        if (mPrepared && mPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayButton.setImageResource(R.drawable.ic_audio_play);
        removeCallbacks(mProgressUpdater);
        // Rewinds so the next press plays from the start; seekTo also resets the time text.
        seekTo(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek; setProgress from updateProgress arrives with fromUser false, so it
        // never feeds back into the player.
        if (fromUser) {
            seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

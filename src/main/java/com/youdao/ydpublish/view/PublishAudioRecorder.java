/*
 * Press-and-hold voice recorder view. Touching the record button starts an AudioRecorder and a
 * one-second ticker, and releasing it stops both after a short delay. The ticker runs on a single
 * background thread and only stores elapsed whole seconds. It posts UPDATE or STOP to a Handler,
 * which refreshes the counter and progress bar or ends the take at the maximum length. On stop, a
 * take of at least one second swaps the recorder panel for the player; shorter takes delete the
 * file and may show a toast. The voice file path, length and maximum survive state saving through
 * a Bundle.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.ydpublish.R;
import com.youdao.ysdk.YSDK;
import com.youdao.ysdk.audiorecord.AudioPathUtil;
import com.youdao.ysdk.audiorecord.AudioRecord;
import com.youdao.ysdk.audiorecord.AudioRecorder;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PublishAudioRecorder extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

    private static final int UPDATE_VIEW_TIME_INTERVAL = 1000;
    /**
     * Takes that round to fewer seconds than this are discarded by setResult; since the ticker
     * stores only whole seconds, a release before the first tick leaves a length of 0.
     */
    private static final int MIN_RECORD_SECONDS = 1;
    /**
     * Default limit of 120000 ms: the ticker sends STOP at tick 120 and the progress bar max is
     * 120.
     */
    private static final long DEFAULT_MAX_RECORD_MILLIS = 120 * 1000;

    protected static final int STOP = 0;
    protected static final int UPDATE = 1;
    private long mStartRecordTime = 0l;
    private boolean mIsRecording = false;
    /**
     * Written by the ticker thread and read on the UI thread, so it goes through the synchronized
     * getter and setter everywhere except state save and restore.
     */
    private long mRecordLengthInMillis;
    private long mMaxRecordTimeMillis = DEFAULT_MAX_RECORD_MILLIS;
    private AudioRecorder mAudioRecorder;
    private File mVoiceFile;
    private ProgressBar mRecordProgressBar;
    private ScaleAnimation animation;
    private View voiceHeightView;
    private TextView mRecordTimeView;
    private RelativeLayout mRecorderViewGroup;
    private RelativeLayout mPlayerViewGroup;
    private PublishAudioPlayer mAudioPlayer;
    private IAudioRecorderActionListener mActionListener;
    private TextView mRecordHint;
    private IMarkerListener mAudioMarkerListener;

    /**
     * Created without an explicit Looper, so messages run on the thread that constructs the view;
     * the ticker reaches the views only through STOP and UPDATE.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP:
                    updateView(millisToSeconds(getRecordLengthInMillis()));
                    stopAudioRecord();
                    break;
                case UPDATE:
                    updateView(millisToSeconds(getRecordLengthInMillis()));
            }
        }
    };
    /**
     * Single-thread pool for the ticker; it is shut down on detach and recreated on attach.
     */
    ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1);
    ScheduledFuture<?> future = null;

    /**
     * Starts the ticker at a fixed one-second rate, first run after one second. Tick n stores
     * n*1000 ms, and with the default maximum tick 120 sends STOP instead of UPDATE. The counter
     * is local, so each call restarts the count at 1.
     */
    public void schedule() {
        final AtomicInteger count = new AtomicInteger(1);
        future = scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int num = count.getAndIncrement();
                setRecordLengthInMillis(num * 1000);
                if (num == (mMaxRecordTimeMillis / 1000)) {
                    mHandler.sendEmptyMessage(STOP);
                } else {
                    mHandler.sendEmptyMessage(UPDATE);
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public synchronized long getRecordLengthInMillis() {
        return mRecordLengthInMillis;
    }

    private synchronized void setRecordLengthInMillis(long recordLengthInMillis) {
        mRecordLengthInMillis = recordLengthInMillis;
    }

    /**
     * Stops later ticks without interrupting a running one; future stays assigned, so calling this
     * again does nothing new.
     */
    public void cancel() {
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An executor shut down in onDetachedFromWindow rejects new tasks, so a reattached view
        // needs a fresh one before schedule can run.
        if (scheduled.isShutdown()) {
            scheduled = Executors.newScheduledThreadPool(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ticker is cancelled before shutdown so no new ticks start after the view leaves the
        // window.
        cancel();
        scheduled.shutdown();
        super.onDetachedFromWindow();
    }

    public PublishAudioRecorder(Context context) {
        super(context);
        init();
    }

    public PublishAudioRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishAudioRecorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Drawable background = getBackground();
        // A background given through XML attributes is kept; the default color applies only when
        // none was set.
        if (background == null) {
            setBackgroundColor(getResources().getColor(R.color.publish_bg));
        }
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_record, this, true);
        mRecordProgressBar = (ProgressBar) findViewById(R.id.pbar_record);
        mRecordProgressBar.setProgress(0);
        // The cast binds before the division, so the max is whole seconds, e.g. 120000 ms gives
        // 120, matching the seconds passed to setProgress.
        mRecordProgressBar.setMax((int) mMaxRecordTimeMillis / 1000);
        mRecordTimeView = (TextView) findViewById(R.id.tv_record_time);
        voiceHeightView = findViewById(R.id.view_voice_height);
        mRecorderViewGroup = (RelativeLayout) findViewById(R.id.lv_voice_record);
        mPlayerViewGroup = (RelativeLayout) findViewById(R.id.lv_voice_result);
        mAudioPlayer = (PublishAudioPlayer) findViewById(R.id.audio_player);
        mRecordHint = (TextView) findViewById(R.id.tv_record_hint);
        findViewById(R.id.im_record).setOnTouchListener(this);
        findViewById(R.id.im_close_voice).setOnClickListener(this);
        // Stretches the voice level view vertically from 4x back to 1x, reversing each second
        // without end, until a stop or a failed start cancels it.
        this.animation = new ScaleAnimation(1f, 1f, 4f, 1f);
        animation.setDuration(1000);
        animation.setRepeatCount(ScaleAnimation.INFINITE);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        YSDK.init(getContext());
        // Builds the first recorder on the file from AudioPathUtil; setMaxRecordTime and state
        // restore build it again.
        initAudioRecorder(new File(AudioPathUtil.getPath()));
        updateView(0);
    }

    /**
     * Points the player and a new recorder at the same file, so a finished take plays from where
     * it was written. The recorder's own limit is set in milliseconds from the same maximum the
     * ticker uses.
     */
    private void initAudioRecorder(File voice) {
        mVoiceFile = voice;
        mAudioPlayer.setAudio(mVoiceFile.getAbsolutePath(), false);
        AudioRecorder.Builder builder = new AudioRecorder.Builder(
                mVoiceFile.getAbsolutePath());
        builder.setOnInfoListener(new AudioRecord.OnInfoListener() {

            @Override
            public void onInfo(int what, int extra) {
                Log.e("recorder", "" + what);
            }
        });
        builder.setMaxTime((int)mMaxRecordTimeMillis);
        mAudioRecorder = builder.create();
    }

    public void setAudioMarkerListener(IMarkerListener listener) {
        this.mAudioMarkerListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending delayed stop from a quick previous release so it cannot end
                // the new take.
                mHandler.removeCallbacksAndMessages(null);
                startAudioRecord();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stop runs 250 ms after release; cancel comes first so the ticker posts no more
                // updates for the finished take.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                        stopAudioRecord();
                    }
                }, 250);
                break;
        }

        // Consuming every event keeps the button receiving the UP or CANCEL that ends the take.
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.im_close_voice) {
            if (mActionListener != null) {
                mActionListener.onAudioDelete();
            }
            // The delete listener hears first, then clean stops recording and playback and deletes
            // the file.
            clean();
        }
    }

    /**
     * Uses the progress bar, so it needs init to have run; it also replaces the recorder with one
     * built on the current AudioPathUtil path.
     */
    public void setMaxRecordTime(long timeMillis) {
        this.mMaxRecordTimeMillis = timeMillis;
        mRecordProgressBar.setMax((int) mMaxRecordTimeMillis / 1000);
        initAudioRecorder(new File(AudioPathUtil.getPath()));
    }

    private void startAudioRecord() {
        // clean stops a previous take and deletes its file, so each press starts from an empty
        // result.
        clean();
        voiceHeightView.startAnimation(animation);
        try {
            mAudioRecorder.start();
            if (mActionListener != null) {
                mActionListener.onRecordStart();
            }
            // Set only after start succeeds; on an exception the flag stays false, the ticker is
            // never scheduled and stopAudioRecord does nothing.
            mIsRecording = true;
            schedule();
            mRecordHint.setText(getContext().getString(R.string.publish_recording_hint));
        } catch (Exception e) {
            animation.cancel();
            Log.e("PublishAudioRecorder", "Exception occured while starting to record", e);
        }
    }

    private void stopAudioRecord() {
        // The guard makes repeated stops harmless: a STOP at the limit and the delayed stop after
        // release can both arrive for one take.
        if (mIsRecording) {
            mIsRecording = false;
            mRecordHint.setText(getContext().getString(R.string.publish_record_hint));
            cancel();
            animation.cancel();
            mAudioRecorder.stop();

            // Read after cancel, so the length is the last completed tick, e.g. release at 3.4 s
            // gives 3000 ms and 3 seconds.
            int seconds = millisToSeconds(getRecordLengthInMillis());
            setResult(seconds, true);
            if (mActionListener != null) {
                mActionListener.onRecordStop();
            }
        }
    }

    /**
     * Takes of MIN_RECORD_SECONDS or more show the player with their length; shorter ones reset
     * the display, hide the player and delete the file, with a toast only when showToast is true.
     */
    private void setResult(int seconds, boolean showToast) {
        if (seconds >= MIN_RECORD_SECONDS) {
            updateView(seconds);
            showPlayer(seconds);
        } else {
            updateView(0);
            hidePlayer();
            if (mVoiceFile != null) {
                mVoiceFile.delete();
            }
            if (showToast) {
                Toast.makeText(getContext(), R.string.publish_record_too_short, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stopping first lets stopAudioRecord publish its result; the reset to zero and the hidden
     * player then override it before the file is deleted.
     */
    public void clean() {
        stopAudioRecord();
        mAudioPlayer.stop();
        setRecordLengthInMillis(0);
        updateView(0);
        hidePlayer();
        if (mVoiceFile != null) {
            mVoiceFile.delete();
        }
    }

    /**
     * Swaps the recorder panel for the player and lets the marker listener show its indicator.
     */
    private void showPlayer(long audioLengthInSecond) {
        mAudioPlayer.setAudioLength(audioLengthInSecond);
        mRecorderViewGroup.setVisibility(View.GONE);
        mPlayerViewGroup.setVisibility(View.VISIBLE);
        if (mAudioMarkerListener != null) {
            mAudioMarkerListener.show();
        }
    }

    private void hidePlayer() {
        mRecorderViewGroup.setVisibility(View.VISIBLE);
        mPlayerViewGroup.setVisibility(View.GONE);
        if (mAudioMarkerListener != null) {
            mAudioMarkerListener.dismiss();
        }
    }

    private void updateView(int seconds) {
        // Shows the count followed by a double quote, e.g. 7 becomes 7"; progress uses the same
        // whole seconds as the bar's max.
        mRecordTimeView.setText(String.format("%s\"", seconds));
        this.mRecordProgressBar.setProgress(seconds);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is discarded and the Bundle itself is returned, which
        // onRestoreInstanceState casts back.
        super.onSaveInstanceState();
        Bundle args = new Bundle();
        args.putString("voiceFile", mVoiceFile.getAbsolutePath());
        args.putLong("startRecordTime", mStartRecordTime);
        args.putLong("recordLengthInMillis", mRecordLengthInMillis);
        args.putLong("maxRecordTimeMillis", mMaxRecordTimeMillis);
        return args;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Null goes to super because the Bundle is not the base class's saved state.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle args = (Bundle) state;
            File voice = new File(args.getString("voiceFile"));
            mStartRecordTime = args.getLong("startRecordTime");
            mRecordLengthInMillis = args.getLong("recordLengthInMillis");
            mMaxRecordTimeMillis = args.getLong("maxRecordTimeMillis");
            // Rebuilds the recorder on the saved file only if it is still readable; otherwise the
            // length is zeroed so setResult treats the take as empty.
            if (voice.exists() && voice.canRead()) {
                initAudioRecorder(voice);
            } else {
                mRecordLengthInMillis = 0;
            }
            // No toast on restore: a saved length of 5000 ms shows the player with 5 seconds,
            // while 0 deletes the file and keeps the recorder panel.
            setResult(millisToSeconds(mRecordLengthInMillis), false);
        }
    }

    private int millisToSeconds(long timeMillis) {
        // Rounds half up, e.g. 1499 ms gives 1 and 1500 ms gives 2.
        return (int) Math.round(timeMillis / 1000.0);
    }

    public File getAudio() {
        // Null when the take was deleted or is unreadable, so callers can treat null as no audio.
        return mVoiceFile.exists() && mVoiceFile.canRead() ? mVoiceFile : null;
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
        mActionListener = l;
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mAudioPlayer.setAudioPlayerActionListener(l);
    }

    public void stopVoicePlaying() {
        mAudioPlayer.stop();
    }
}

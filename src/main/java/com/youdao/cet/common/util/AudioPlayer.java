package com.youdao.cet.common.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.cet.listener.MediaCompletionListener;

import java.io.IOException;

/**
 * Process-wide player of the listening papers (dir + id + ".suf") and of word sounds, with at most
 * one MediaPlayer; each play call releases the previous one. A clip plays from the start time to
 * the end time, then stops and tells the stop listener.
 */
public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private static final int UPDATE_PROGRESS = 0;
    private static AudioPlayer instance;

    private MediaPlayer player;
    private boolean isPlayerCompleted = false;
    private boolean isPaused = false;
    private boolean isClip = false;
    private int startTime;
    private int endTime;
    private OnMediaStopListener mediaStopListener;

    public interface OnMediaStopListener {
        void onMediaStop();
    }

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setPlayerCompleted(boolean isPlayerCompleted) {
        this.isPlayerCompleted = isPlayerCompleted;
    }

    /**
     * Reads time as minutes.seconds and stores milliseconds: 2.25 gives (2 * 60 + 25) * 1000.
     */
    public void setStartTime(float time) {
        startTime = ((int) time * 60 + Math.round(time * 100) % 100) * 1000;
    }

    public void setEndTime(float time) {
        endTime = ((int) time * 60 + Math.round(time * 100) % 100) * 1000;
    }

    public void setMediaStopListener(OnMediaStopListener mediaStopListener) {
        this.mediaStopListener = mediaStopListener;
    }

    /**
     * Plays the downloaded file dir + id + ".suf"; with clip, only the part between the start and
     * end times, otherwise the whole file.
     */
    public void playAudio(String dir, String id, boolean clip) {
        newPlayer();
        isClip = clip;
        try {
            player.setDataSource(dir + id + ".suf");
            player.prepare();
            if (clip) {
                player.seekTo(startTime);
            }
            player.start();
            if (clip) {
                handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 50);
            }
        } catch (IOException e) {
            Log.e(TAG, "play failed", e);
            quit();
        }
    }

    /**
     * Streams the URL, starting as soon as it is prepared.
     */
    public void playAudioUrl(String url) throws IOException {
        newPlayer();
        isClip = false;
        player.setDataSource(url);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.prepareAsync();
    }

    private void newPlayer() {
        quit();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaCompletionListener());
        isPlayerCompleted = false;
        isPaused = false;
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying()) {
            isPaused = true;
            player.pause();
        }
    }

    /**
     * Restarts only a player paused through pause() that has not run to its end.
     */
    public void resume() {
        if (player != null && isPaused && !isPlayerCompleted) {
            isPaused = false;
            player.start();
            if (isClip) {
                handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 50);
            }
        }
    }

    /**
     * Releases the player; later calls do nothing until the next play.
     */
    public void quit() {
        handler.removeMessages(UPDATE_PROGRESS);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * While a clip plays, its position is checked every 50 ms against the end time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != UPDATE_PROGRESS || !isPlaying()) {
                return;
            }
            if (player.getCurrentPosition() > endTime) {
                quit();
                if (mediaStopListener != null) {
                    mediaStopListener.onMediaStop();
                }
            } else {
                sendEmptyMessageDelayed(UPDATE_PROGRESS, 50);
            }
        }
    };
}

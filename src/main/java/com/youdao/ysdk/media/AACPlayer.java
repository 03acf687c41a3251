/*
 * Plays the configured path with one android.media.MediaPlayer at a time and turns the player's
 * events into callback reports. start replaces any current player and prepares the new one
 * asynchronously. Its prepared, completion and error listeners then start playback and report.
 * mPlayer is the shared state: release clears it and returns whether a player was held, and the
 * stopped report goes out only when one was.
 */
package com.youdao.ysdk.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the configured audio file through android.media.MediaPlayer and reports to the config's
 * callback: started when playback begins, stopped when it ends or is stopped, exception on errors.
 */
public class AACPlayer {
    private final AACPlayerConfig mConfig;
    private MediaPlayer mPlayer;
    private boolean mPrepared;

    public AACPlayer(AACPlayerConfig config) {
        mConfig = config;
    }

    public void start() throws IOException {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPrepared = false;
        player.setLooping(mConfig.looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mp.start();
                if (mConfig.callback != null) {
                    mConfig.callback.playerStarted();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(100);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                if (mConfig.callback != null) {
                    mConfig.callback.playerException(new IOException("MediaPlayer error " + what + "/" + extra));
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(mConfig.path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // If setDataSource or prepareAsync fails, the new player is released before the
            // exception is rethrown.
            release();
            throw e;
        }
    }

    public void stop() {
        MediaPlayer player = mPlayer;
        if (player != null) {
            int duration = mPrepared ? player.getDuration() : 0;
            // Percent played, multiplied before dividing so integer division does not give 0: at
            // 7500 ms of a 30000 ms clip, 7500 * 100 / 30000 = 25. An unprepared player or a zero
            // duration reports 0.
            finish(duration > 0 ? player.getCurrentPosition() * 100 / duration : 0);
        }
    }

    private void finish(int perf) {
        if (release() && mConfig.callback != null) {
            mConfig.callback.playerStopped(perf);
        }
    }

    private boolean release() {
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player == null) {
            return false;
        }
        player.release();
        return true;
    }
}

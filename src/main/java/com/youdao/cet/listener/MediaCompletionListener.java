/*
 * Marks the shared AudioPlayer singleton as completed when playback ends, ignoring which player
 * finished.
 */
package com.youdao.cet.listener;

import android.media.MediaPlayer;

import com.youdao.cet.common.util.AudioPlayer;

public class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayer.getInstance().setPlayerCompleted(true);
    }

}

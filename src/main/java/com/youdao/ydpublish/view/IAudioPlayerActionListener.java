package com.youdao.ydpublish.view;

/**
 * Told when the recorded clip starts and stops playing.
 */
public interface IAudioPlayerActionListener {

    void onAudioPlay();

    void onAudioStop();
}

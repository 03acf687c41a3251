package com.youdao.ydpublish.view;

/**
 * Told when a recording starts, stops or is deleted.
 */
public interface IAudioRecorderActionListener {

    void onAudioDelete();

    void onRecordStart();

    void onRecordStop();
}

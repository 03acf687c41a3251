package com.youdao.ysdk.audiorecord;

import java.io.IOException;

/**
 * A recording that goes to one file.
 */
public interface AudioRecord {

    /** Told when the recording ends by itself; what is MediaRecorder's MEDIA_RECORDER_INFO_* code. */
    interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    void start() throws IOException;

    void stop();
}

package com.youdao.ysdk.media;

/**
 * What an AACPlayer tells about its playback.
 */
public interface AACPlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    /** perf: the share of the clip that was played, in percent. */
    void playerStopped(int perf);

    void playerException(Throwable t);
}

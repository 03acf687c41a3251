package com.youdao.ysdk.media;

/**
 * The file (path or URL) an AACPlayer plays, whether it loops, and whom it tells.
 */
public class AACPlayerConfig {
    final String path;
    final boolean looping;
    AACPlayerCallback callback;

    public AACPlayerConfig(String path, boolean looping) {
        this.path = path;
        this.looping = looping;
    }

    public void setPlayerCallback(AACPlayerCallback callback) {
        this.callback = callback;
    }
}

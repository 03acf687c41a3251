/*
 * Callback contract for playback start, pause and stop events.
 */
package com.youdao.community.context.observer;

public interface IPlayerStatusListener {

    void onPlay();

    void onPause();

    void onStop();
}

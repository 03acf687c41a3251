/*
 * Groups player callback interfaces for resume and pause, media controller show and hide, and
 * screen orientation button clicks.
 */
package com.youdao.ydplayer.Interface;

public class PlayerInterface {
    public interface onPlayerStateChangeListener {
        public void onResume();

        public void onPause();

    }

    public interface OnControllerShowAndHideInterface {
        public void onMediaControllerShow();

        public void onMediaControllerHide();
    }

    public interface OnScreenOrientationButtonClick {
        public void onScreenOrientationClicked();
    }
}

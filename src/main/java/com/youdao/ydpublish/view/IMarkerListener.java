package com.youdao.ydpublish.view;

/**
 * Shows or hides the mark that something (a picture, a recording) is attached.
 */
public interface IMarkerListener {

    void show();

    void dismiss();
}

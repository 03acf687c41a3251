package com.youdao.ydpublish.view;

/**
 * What the user asks of the picture selector: take a photo, choose one, or drop the chosen one.
 */
public interface IImageSelectorActionListener {

    void onPhotoTake();

    void onImageSelect();

    void onImageCancel();
}

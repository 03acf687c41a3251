package com.youdao.ydpublish.context;

import android.app.Activity;
import android.net.Uri;

/**
 * The host app's cropper. Each method crops src (a Uri or a file path) into the file dst and
 * answers with requestCode; false means it did not take the request.
 */
public abstract class PublishAdapter {

    public abstract boolean cropImage(Activity activity, Uri src, String dst, int requestCode);

    public abstract boolean cropImage(Activity activity, String src, String dst, int requestCode);
}

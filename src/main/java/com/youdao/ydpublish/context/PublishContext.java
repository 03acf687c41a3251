/*
 * Singleton that routes image cropping. An attached PublishAdapter gets the first chance to crop.
 * When no adapter is attached, or it returns false, the crop library's activity starts with
 * guidelines on and writes to the dst path.
 */
package com.youdao.ydpublish.context;

import android.app.Activity;
import android.net.Uri;

import com.youdao.ydcropper.CropImage;
import com.youdao.ydcropper.CropImageView;

import java.io.File;

public class PublishContext extends PublishAdapter {
    /**
     * Created eagerly at class load, so getInstance never returns null; attach replaces the one
     * adapter seen by every caller.
     */
    private static PublishContext mContext = new PublishContext();

    private PublishAdapter mAdapter;

    private PublishContext() {
    }

    public static PublishContext getInstance() {
        return mContext;
    }

    public void attach(PublishAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean cropImage(Activity activity, Uri path, String dst, int requestCode) {
        // Either overload falls back the same way; this one takes the source as a Uri.
        if (mAdapter == null
                || !mAdapter.cropImage(activity, path, dst, requestCode)) {
            CropImage.activity(path)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(Uri.fromFile(new File(dst)))
                    .start(activity);
        }
        // Always true, because the fallback crop starts whenever the adapter declines; requestCode
        // reaches only the adapter.
        return true;
    }

    @Override
    public boolean cropImage(Activity activity, String path, String dst, int requestCode) {
        if (mAdapter == null
                || !mAdapter.cropImage(activity, path, dst, requestCode)) {
            CropImage.activity(Uri.fromFile(new File(path)))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(Uri.fromFile(new File(dst)))
                    .start(activity);
        }
        return true;
    }
}

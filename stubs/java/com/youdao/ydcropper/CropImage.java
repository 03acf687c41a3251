// Stand-in for the image cropper library com.youdao.ydcropper (not served by any registry):
// CropImage.activity(uri)...start(activity) opens CropImageActivity, whose result comes back with
// request code 203.
package com.youdao.ydcropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_SOURCE = "ydcropper.source";
    static final String EXTRA_OUTPUT = "ydcropper.output";

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static class ActivityBuilder {
        private final Uri mSource;
        private Uri mOutput;

        ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** The stand-in draws no guidelines. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setOutputUri(Uri output) {
            mOutput = output;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, mSource);
            intent.putExtra(EXTRA_OUTPUT, mOutput);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}

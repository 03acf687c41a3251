// Stand-in for the image cropper library com.youdao.cropper (not served by any registry): the
// Builder starts this activity, which cuts the largest centred part of the input picture that has
// the asked aspect (the whole picture when none is asked), writes it as a JPEG to the cache and
// returns its path in the extra "output_path" (RESULT_CANCELED when the picture can't be read).
package com.youdao.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropActivity extends Activity {
    private static final String EXTRA_INPUT = "cropper.input";
    private static final String EXTRA_ASPECT_X = "cropper.aspect_x";
    private static final String EXTRA_ASPECT_Y = "cropper.aspect_y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_INPUT));
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            width = Math.min(width, picture.getHeight() * aspectX / aspectY);
            height = Math.min(height, width * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File output = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("output_path", output.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public static class Builder {
        private String mInput;
        private int mAspectX;
        private int mAspectY;

        public void setInput(String path) {
            mInput = path;
        }

        /** The stand-in never scales the picture. */
        public void setScale(boolean scale) {
        }

        public void setAspect(int x, int y) {
            mAspectX = x;
            mAspectY = y;
        }

        public void startCrop(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra(EXTRA_INPUT, mInput);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

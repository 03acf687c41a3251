package com.youdao.ydpublish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.youdao.ydpublish.context.PublishContext;

import java.io.File;
import java.util.UUID;

/**
 * Picture sources, crop, storage places and the soft keyboard for the publish views.
 */
public class PublishUtils {

    public static void selectImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera writes the photo to output. */
    public static void takePhoto(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity activity, String src, String dst, int requestCode) {
        PublishContext.getInstance().cropImage(activity, src, dst, requestCode);
    }

    public static void cropImage(Activity activity, Uri src, String dst, int requestCode) {
        PublishContext.getInstance().cropImage(activity, src, dst, requestCode);
    }

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Scratch place for camera shots and crops: the external cache, else the internal one. */
    public static File getExternalTempPath(Context context) {
        File dir = context.getExternalCacheDir();
        return existing(dir != null ? dir : context.getCacheDir());
    }

    /** Where chosen pictures are kept. */
    public static File getSavePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return existing(dir != null ? dir : new File(context.getFilesDir(), "pictures"));
    }

    private static File existing(File dir) {
        dir.mkdirs();
        return dir;
    }

    public static String getRandomFileName() {
        return UUID.randomUUID().toString() + ".jpg";
    }

    public static void hideSoftInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The largest power of two by which an image of actualWidth x actualHeight can be sampled
     * down and still cover maxWidth x maxHeight; 1 when the box is unknown (0).
     */
    public static int findBestSampleSize(int maxWidth, int maxHeight, int actualWidth, int actualHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return 1;
        }
        double ratio = Math.min((double) actualWidth / maxWidth, (double) actualHeight / maxHeight);
        int n = 1;
        while (n * 2 <= ratio) {
            n *= 2;
        }
        return n;
    }
}

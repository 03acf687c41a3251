package com.youdao.community.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PicUtils {

    /**
     * The picture at the URL, fetched on the calling thread; null when it can't be had.
     */
    public static Bitmap getBitmapByUrl(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the picture as a PNG named name under BBEnglish/temp/ on the external storage.
     */
    public static void savePngAtTemp(Bitmap bitmap, String name) {
        File file = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        }
    }
}

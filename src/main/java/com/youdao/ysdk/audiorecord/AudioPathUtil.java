package com.youdao.ysdk.audiorecord;

import android.content.Context;

import com.youdao.ysdk.YSDK;

import java.io.File;

/**
 * Names the file for a new recording, under the app's cache (external when mounted).
 * YSDK.init must have run.
 */
public class AudioPathUtil {

    public static String getPath() {
        Context context = YSDK.getContext();
        File base = context.getExternalCacheDir();
        File dir = new File(base != null ? base : context.getCacheDir(), "audio");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".wav").getAbsolutePath();
    }
}

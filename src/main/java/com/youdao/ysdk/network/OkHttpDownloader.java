/*
 * Maps each URL to a cache file named by the MD5 hex of the URL, and downloads only when that file
 * does not exist. The body is first written to a .part sibling and then renamed onto the target. A
 * file under the target name therefore appears only after a copy has run to its end.
 */
package com.youdao.ysdk.network;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.ysdk.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads with OkHttp into the app's cache directory, one file per URL (named by its MD5);
 * a URL already fetched is answered from the cache.
 */
public class OkHttpDownloader implements Downloader {
    private final OkHttpClient mClient = new OkHttpClient();
    private final File mDir;

    public OkHttpDownloader(Context context) {
        mDir = new File(context.getCacheDir(), "ysdk_download");
    }

    @Override
    public File download(String url) throws IOException {
        File target = new File(mDir, MD5Utils.getMD5ForString(url));
        if (target.exists()) {
            return target;
        }
        mDir.mkdirs();
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        // A response outside the 2xx range has its body closed and throws, before any file is
        // written.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        File part = new File(mDir, target.getName() + ".part");
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // renameTo reports failure by returning false, not by throwing, so this check is what
        // turns it into an IOException.
        if (!part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return target;
    }
}

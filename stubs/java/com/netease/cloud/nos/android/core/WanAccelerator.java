// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android, not served by any
// registry): putFileByHttp sends the whole file in one HTTP POST to
// http://nos.netease.com/<bucket>/<object> (which the server replacement answers) with the token
// in the x-nos-token header, on a thread of its own. While it runs, its upload context is kept
// under the file's path (Util.getData reads it); a finished upload drops it.
package com.netease.cloud.nos.android.core;

import android.content.Context;

import com.netease.cloud.nos.android.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WanAccelerator {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static UploadTaskExecutor putFileByHttp(final Context context, final File file, final Object fileParam,
            final String uploadContext, final WanNOSObject object, final Callback callback) {
        return new UploadTaskExecutor(EXECUTOR.submit(new Callable<CallRet>() {
            @Override
            public CallRet call() {
                String newContext = UUID.randomUUID().toString();
                Util.setData(context, file.getAbsolutePath(), newContext);
                callback.onUploadContextCreate(fileParam, uploadContext, newContext);
                CallRet ret;
                try {
                    ret = new CallRet(upload(file, fileParam, object, callback));
                } catch (IOException e) {
                    ret = new CallRet(0);
                }
                if (ret.getHttpCode() == HttpURLConnection.HTTP_OK) {
                    Util.setData(context, file.getAbsolutePath(), null);
                    callback.onSuccess(ret);
                } else {
                    callback.onFailure(ret);
                }
                return ret;
            }
        }));
    }

    private static int upload(File file, Object fileParam, WanNOSObject object, Callback callback) throws IOException {
        URL url = new URL("http://nos.netease.com/" + object.bucketName + "/" + object.objectName);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("x-nos-token", object.uploadToken);
            connection.setRequestProperty("Content-Type", object.contentType);
            connection.setFixedLengthStreamingMode((int) file.length());
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    callback.onProcess(fileParam, sent, file.length());
                }
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}

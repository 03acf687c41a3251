/*
 * Runs each fetch as a task on a pool of two threads shared by all instances. The task calls the
 * blocking downloader, then posts either the file's absolute path or the caught exception to the
 * main looper. The callback runs there with the caller's arg.
 */
package com.youdao.ysdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloader off the main thread and answers on the main thread.
 */
public class FetchImageImpl implements FetchImage {
    /**
     * Static, so at most two downloads run at once across all instances; later ones wait in the
     * pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Downloader mDownloader;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FetchImageImpl(Downloader downloader) {
        mDownloader = downloader;
    }

    @Override
    public void fetchImage(final String url, final Object arg, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = mDownloader.download(url);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file.getAbsolutePath(), arg);
                        }
                    });
                } catch (final Exception e) {
                    // Any Exception from the download, runtime ones included, is handed to onError
                    // on the main thread rather than ending the pool task.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e, arg);
                        }
                    });
                }
            }
        });
    }
}

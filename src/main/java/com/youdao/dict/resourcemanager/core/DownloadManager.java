/*
 * Hands download tasks to one process-wide pool of three threads, so at most three run at once and
 * the rest queue until a thread is free.
 */
package com.youdao.dict.resourcemanager.core;

import com.youdao.community.resourcemanager.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the resource downloads, a few at a time.
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static DownloadManager getInstance() {
        return sInstance;
    }

    /**
     * Returns at once; the task runs later on a pool thread.
     */
    public void excute(DownloadTask task) {
        mExecutor.execute(task);
    }
}

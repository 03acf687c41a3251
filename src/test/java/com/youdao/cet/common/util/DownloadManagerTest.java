/*
 * Checks DownloadManager's failure path against the stub server. The singleton is pointed at a
 * temporary folder and a URL for paper 99 that the server lacks, then the download starts and the
 * test waits for onDownloadFail. Finally it checks that no file is left. The listener records the
 * failure in a one-element array, because an anonymous class can capture only effectively final
 * locals.
 */
package com.youdao.cet.common.util;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.server.StubServer;
import testsupport.Await;

/**
 * A paper the server does not have ends in onDownloadFail and leaves no ".suf" behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    /**
     * A fresh folder for each test, deleted afterwards, so a file from an earlier run cannot
     * affect the check.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void missingPaperFailsWithoutFile() throws Exception {
        StubServer.start();
        String dir = folder.getRoot() + "/cet4/";
        final boolean[] failed = {false};
        DownloadManager manager = DownloadManager.getInstance();
        // The target file is the directory plus the name plus ".suf", the path the final assertion
        // looks for.
        manager.initAppDownloadInfo(dir, "99", "http://cet.example/listening/cet4/99.suf");
        manager.setDownloadListener(new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadSuccess() {
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onDownloadFail() {
                failed[0] = true;
            }

            @Override
            public void onDownloadCancel() {
            }
        });
        manager.startDownload(false);

        // The callback may come from another thread; Await polls the flag until it flips.
        Await.until("the download to fail", () -> failed[0]);
        assertFalse(new File(dir + "99.suf").exists());
    }
}

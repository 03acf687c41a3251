/*
 * Runs file downloads on the AsyncTask thread pool, one task per id, and reports progress,
 * success, failure or cancel to a listener on the main thread. initAppDownloadInfo and
 * setDownloadListener set shared fields that the next startDownload copies into a new task, so
 * both come before it. A task writes to the part file, asks for only the remaining bytes when
 * resuming, and renames the part to the target after the last byte. The task map lets
 * cancelDownload find a running task and stops a second start of the same id from opening another
 * writer.
 */
package com.youdao.cet.common.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a file to dir + id + ".suf", reporting progress in percent. The file is written under
 * a ".tmp" name and renamed when complete, so a cancelled or failed download leaves no ".suf"; a
 * failed one keeps its part for a resumed start.
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();
    private static DownloadManager instance;

    private String mDir;
    private String mId;
    private String mUrl;
    private DownloadListener mListener;
    /**
     * Running downloads by id, so cancelDownload can stop one.
     */
    private final Map<String, DownloadTask> mTasks = new HashMap<>();

    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloadProgress(int progress);

        void onDownloadFail();

        void onDownloadCancel();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Sets what the next startDownload fetches.
     */
    public void initAppDownloadInfo(String dir, String id, String url) {
        mDir = dir;
        mId = id;
        mUrl = url;
    }

    /**
     * Applies to downloads started after this call.
     */
    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    /**
     * @param resume continue from the part left by an earlier download of the same id, if any
     */
    public void startDownload(boolean resume) {
        // The lookup uses the id last given to initAppDownloadInfo, so a new id must be set before
        // starting a different file.
        DownloadTask running = mTasks.get(mId);
        if (running != null) {
            // Already downloading this id: the newest listener hears it instead of a second writer.
            running.listener = mListener;
            return;
        }
        // The task copies dir, id, url and listener now, so later initAppDownloadInfo calls do not
        // change it.
        DownloadTask task = new DownloadTask(mDir, mId, mUrl, resume, mListener);
        mTasks.put(mId, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelDownload(String id) {
        DownloadTask task = mTasks.remove(id);
        if (task != null) {
            // cancel(false) does not interrupt the thread; the read loop sees isCancelled at its
            // next buffer and stops, and onCancelled then deletes the part file.
            task.cancel(false);
        }
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private final String id;
        private final String url;
        private final File target;
        private final File part;
        private final boolean resume;
        /**
         * Not final, so a repeated startDownload can hand its listener to the running task.
         */
        private DownloadListener listener;

        DownloadTask(String dir, String id, String url, boolean resume, DownloadListener listener) {
            this.id = id;
            this.url = url;
            this.target = new File(dir + id + ".suf");
            this.part = new File(dir + id + ".suf.tmp");
            this.resume = resume;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                part.getParentFile().mkdirs();
                // Without resume, or with no part on disk, the download starts at byte 0 and the
                // part is overwritten.
                long done = resume && part.exists() ? part.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) {
                    // Asks only for the bytes after those already stored, e.g. bytes=3000- when
                    // the part holds 3000 bytes.
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                // Any other status fails the task and leaves the part file as it is.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    return false;
                }
                // A server that ignores the range sends the whole file again.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                // With a 206 reply the content length counts only the remaining bytes, so the
                // stored ones are added to get the full size.
                long total = done + connection.getContentLength();
                InputStream in = connection.getInputStream();
                // Appends to the part when continuing; otherwise it truncates it.
                OutputStream out = new FileOutputStream(part, done > 0);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    int lastProgress = -1;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            return false;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Long arithmetic keeps done * 100 from overflowing: 5,000,000 of
                        // 10,000,000 bytes gives 50; a total of zero or less reports 0.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Publishes only when the whole percent changes, so the listener gets at
                        // most about 101 updates, however small the reads.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            publishProgress(progress);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Success depends on the rename; if it fails, the part stays and the listener
                // hears a failure.
                return part.renameTo(target);
            } catch (IOException e) {
                Logcat.e(TAG, "download failed: " + url, e);
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                listener.onDownloadProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Removes the entry only if it still points to this task, so a newer task for the same
            // id stays findable.
            if (mTasks.get(id) == this) {
                mTasks.remove(id);
            }
            if (listener == null) {
                return;
            }
            if (success) {
                listener.onDownloadSuccess();
            } else {
                listener.onDownloadFail();
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            // A cancelled task removes its part, so the next start of this id begins from zero.
            part.delete();
            if (listener != null) {
                listener.onDownloadCancel();
            }
        }
    }
}

/*
 * Downloads an image through a Volley queue on a background thread and stores it as a PNG in a
 * cache folder on external storage, naming the file after the MD5 of its URL. doInBackground waits
 * up to 30 seconds on a RequestFuture, writes the bitmap, and returns the saved path, or null
 * after storing the failure in the exception field. onPostExecute then runs on the main thread and
 * uses that field and the path to pick which Completion callback to call.
 */
package com.youdao.community.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.youdao.ysdk.util.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SaveBitmapTask extends AsyncTask<Void, Void, String> {

    private static final String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/imagesCache";
    private static final String TAG = "SaveBitmapTask";
    private static final boolean DEBUG = true;

    private static final int TIME_OUT = 30 * 1000;  // 30秒

    private RequestQueue requestQueue;
    private String url;
    private Completion callback;
    /**
     * Set only by doInBackground when a step fails, then read by onPostExecute; a non-null value
     * takes priority over the path.
     */
    private Exception exception;

    public SaveBitmapTask(RequestQueue requestQueue, String url, Completion callback){
        this.requestQueue = requestQueue;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... params) {
        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // Width and height of 0 make Volley decode at full size, and RGB_565 drops alpha. The
        // future acts as both listeners, so get() below returns the bitmap or throws
        // ExecutionException wrapping the VolleyError.
        ImageRequest imageRequest = new ImageRequest(url,future,0,0, Bitmap.Config.RGB_565, future);
        requestQueue.add(imageRequest);

        // The request is already running while the folder is prepared; mkdirs reports false when
        // the folder exists, and that result is ignored.
        File imageFile = new File(getImageFilePath(url));
        imageFile.getParentFile().mkdirs();
        FileOutputStream outputStream = null;
        Bitmap bitmap = null;

        try{
                bitmap = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
                outputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so Android ignores the quality value of 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                outputStream.flush();
                // The finally block still runs after this return, so the stream is closed and the
                // bitmap recycled once the file holds the data.
                return imageFile.getPath();
        } catch (InterruptedException e) {
            exception = e;
        } catch (ExecutionException e) {
            exception = e;
        } catch (FileNotFoundException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        } catch (TimeoutException e) {
            exception = e;
        } finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {}
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // Reached only after one of the catches above has set exception.
        return null;
    }

    @Override
    public void onPostExecute(String loacalPath) {
        if(callback != null) {
            if (exception != null) {
                callback.onError(exception);
            } else if (TextUtils.isEmpty(loacalPath)) {
                callback.onError(new Exception("LoacalPath is empty"));
            } else {
                callback.onSuccess(url, loacalPath);
            }
        }
    }

    private String getImageFilePath(String url) {
        // The same URL always maps to the same file, so saving it again overwrites the earlier
        // copy.
        return IMAGE_CACHE_PATH + '/' + MD5Utils.getMD5ForString(url) + ".png";
    }

    public interface Completion {
        void onSuccess(String url, String loacalPath);
        void onError(Exception e);
    }

}

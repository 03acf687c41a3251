package com.youdao.ysdk.network;

/**
 * Fetches an image to a local file and answers with its path; arg is handed back unchanged.
 */
public interface FetchImage {

    interface Callback {
        void onSuccess(String path, Object arg);

        void onError(Exception e, Object arg);
    }

    void fetchImage(String url, Object arg, Callback callback);
}

/*
 * Network helpers for community content. Audio goes to NOS object storage: an upload token is
 * fetched first, then a resumable WanAccelerator upload runs. Images are posted as multipart
 * forms, plain fields as URL-encoded forms, and audio duration comes from a media-info query.
 * Every call except uploadImageAsyn runs synchronously on the caller's thread. Each request
 * carries the caller's tag for OkHttp's cancel-by-tag.
 */
package com.youdao.community.tools;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class CommunityUploadUtils {

    private static final String TAG = "CommunityUploadUtils";
    private static final int TIME_OUT = 30 * 1000;

    /**
     * Asks the token endpoint for upload credentials for one file name. It returns them only when
     * the reply parses and its code is 0. Any other code, a failed response or an IOException
     * yields null.
     */
    private static NosToken fetchNosToken(OkHttpClient okHttpClient, String filename,
            String tag) {
        final String url = "http://token.example/token?";
        StringBuilder sb = new StringBuilder(url);
        // The file name is appended to the query as is, e.g. clip.ydat gives name=clip.ydat.
        sb.append("name=").append(filename);

        Request request = new Request.Builder()
                .url(sb.toString())
                .get()
                .tag(tag)
                .build();

        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful() && response.request() != null) {
                Gson gson = new Gson();
                String value = response.body().string();
                NosToken nosToken = gson.fromJson(value, new TypeToken<NosToken>() {
                }.getType());
                if (nosToken != null && nosToken.code == 0) {
                    return nosToken;
                }
            } else {
                // Releases the connection when the body is not read.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String uploadAudio(Context context, OkHttpClient okHttpClient, File filePath,
            String tag) throws
            Exception {
        NosToken nosToken = fetchNosToken(okHttpClient, filePath.getName(), tag);
        // A missing token or a missing data block aborts before any upload starts, so no storage
        // call runs without credentials.
        if (nosToken == null || nosToken.data == null) {
            throw new IllegalArgumentException("NosToken not allow null");
        }
        try {
            WanNOSObject wanNOSObject = new WanNOSObject();
            wanNOSObject.setNosBucketName(nosToken.data.bucket);
            wanNOSObject.setUploadToken(nosToken.data.token);
            wanNOSObject.setNosObjectName(nosToken.data.object);
            // Any name containing .ydat, not only one ending in it, is sent with an AAC audio
            // content type; other files get no explicit content type here.
            if (filePath.getName().contains(".ydat")) {
                wanNOSObject.setContentType("audio/x-aac");
            }
            // Looks up stored upload context for this absolute path to resume an interrupted
            // upload; an empty or missing value is turned into null before it is passed on.
            String process =
                Util.getData(context, filePath.getAbsolutePath()) != null &&
                    !Util.getData(context, filePath.getAbsolutePath()).equals("") ?
                    Util.getData(context, filePath.getAbsolutePath()) : null;  //上传断点
            // The callback methods are empty. The outcome comes from blocking on the executor's
            // get() below, so this method does not return until the upload ends.
            UploadTaskExecutor uploadTaskExecutor = WanAccelerator.putFileByHttp(context, filePath,
                    filePath.getAbsoluteFile(), process,
                    wanNOSObject, new Callback() {
                        @Override
                        public void onUploadContextCreate(Object fileToUpload,
                                String oldContext,
                                String newContext) {
                        }

                        @Override
                        public void onSuccess(CallRet ret) {
                        }

                        @Override
                        public void onProcess(Object fileToUpload, long finishedSize,
                                long totalSize) {
                        }

                        @Override
                        public void onFailure(CallRet ret) {
                        }

                        @Override
                        public void onCanceled(CallRet ret) {
                        }
                    });
            CallRet callRet = uploadTaskExecutor.get();
            // Anything but HTTP 200 from the upload becomes an exception; the catch below logs it
            // and rethrows it unchanged, as it does every other failure.
            if (callRet.getHttpCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("" + "Response not correct and HttpCode = " + callRet
                        .getHttpCode());
            }
            // The public URL is the storage host followed by bucket and object, e.g. bucket b and
            // object a/1.aac give host/b/a/1.aac.
            StringBuilder url=new StringBuilder("http://nos.netease.com");
            url.append("/").append(nosToken.data.bucket);
            url.append("/").append(nosToken.data.object);
            return url.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "http get method error: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Posts the file synchronously. On success it returns the URL of the request that produced the
     * response, not anything from the body, which is closed unread. A failed status or an
     * IOException yields null; other exceptions propagate.
     */
    public static String uploadImage(OkHttpClient okHttpClient, File file, String tag)
            throws Exception {
        Request request = buildImageRequest("http://upload.example/upload", file, tag);
        try {
            Response response = okHttpClient.newCall(request).execute();
            response.body().close();
            if (response.isSuccessful() && response.request() != null) {
                return response.request().urlString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the same request as uploadImage but enqueues it; the outcome, including the body, is
     * left to the caller's callback.
     */
    public static void uploadImageAsyn(OkHttpClient okHttpClient, File file, @Nullable String tag,
                                       com.squareup.okhttp.Callback callback) {
        Request request = buildImageRequest("http://upload.example/upload", file, tag);
        okHttpClient.newCall(request)
                .enqueue(callback);
    }

    /**
     * Builds a multipart form with the file labelled image/jpeg whatever its real format, plus
     * fixed method and product fields.
     */
    private static Request buildImageRequest(String url, File file, String tag) {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("method", "uploadImage")
                .addFormDataPart("product", "community");
        RequestBody requestBody = builder.build();
        return new Request.Builder().url(url).post(requestBody).tag(tag).build();
    }

    /**
     * Posts params as a URL-encoded form and returns the body text on success, or null otherwise;
     * a null map sends an empty form. IOExceptions from execute or from reading the body
     * propagate.
     */
    public static String uploadContent(OkHttpClient okHttpClient, String url, Map<String, String>
            params, String tag) throws Exception {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                builder.add(item.getKey(), item.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
        Response response = okHttpClient.newCall(request).execute();
        // Closes the body on failure so the connection is released before null is returned.
        if (!response.isSuccessful() && response.body() != null) {
            response.body().close();
        }
        return response.isSuccessful() && response.body() != null ? response.body().string() : null;
    }

    /**
     * Gson target for the token reply. The Data fields use SerializedName to map the reply's
     * capitalized keys; token and the top-level fields match by name.
     */
    public static class NosToken {
        /**
         * Defaults to a nonzero value, so a reply without code fails the code == 0 check in
         * fetchNosToken.
         */
        public int code = -200;
        public String msg;
        public Data data;

        public static class Data {
            public String token;
            @SerializedName("Bucket")
            public String bucket;
            @SerializedName("Expire")
            public long expire;
            @SerializedName("Object")
            public String object;
        }
    }

    /**
     * Queries media info by appending ?vinfo to the file URL and returns
     * GetVideoInfo.VideoInfo.Duration as given. A bad status, malformed JSON, a missing key or any
     * other failure returns -1.
     */
    public static long fetchAudioLength(OkHttpClient okHttpClient, String url,
                                        @Nullable String tag) {
        String urlStr = url + "?vinfo";
        Request request = new Request.Builder()
                .url(urlStr)
                .get()
                .tag(tag)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                JSONObject object = new JSONObject(response.body().string());
                JSONObject getVideoInfo = object.getJSONObject("GetVideoInfo");
                JSONObject videoInfo = getVideoInfo.getJSONObject("VideoInfo");
                return videoInfo.getLong("Duration");
            }
        } catch (Exception ignore) {

        }
        return -1;
    }
}

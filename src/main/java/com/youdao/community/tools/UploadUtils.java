/*
 * Network helpers that block the calling thread on Volley RequestFutures, most with a 30-second
 * limit. uploadAudio first calls fetchNosToken to obtain a bucket, an upload token and an object
 * name. It then uploads the file with the WanAccelerator client and builds the public URL from the
 * bucket and object. uploadImage posts a multipart form and takes the image URL from the Location
 * header of a 302 reply. uploadContent posts form fields and returns the reply body, and
 * fetchAudioLength reads a duration from a JSON reply. Every request except the duration query
 * sends CommunityUser.getCookieHeaders.
 */
package com.youdao.community.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.youdao.community.request.SimpleMultiPartRequest;
import com.youdao.community.user.CommunityUser;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {

    private static final String TAG = "UploadUtils";
    private static final int TIME_OUT = 30 * 1000;  // 30秒
    /**
     * Sends a GET request with the file name as the name parameter and the user's cookie headers,
     * then parses the JSON reply into a NosToken with Gson. Any code other than 0 becomes a
     * generic exception, so callers never see the server's code.
     */
    private static CommunityUploadUtils.NosToken fetchNosToken(RequestQueue queue, String fileName) throws Exception{
        StringBuilder builder = new StringBuilder("https://nos-token.example/token?");
        builder.append("name=").append(fileName);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(builder.toString(), future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CommunityUser.getCookieHeaders();
            }
        };
        queue.add(request);
        // Throws TimeoutException after 30000 ms, or ExecutionException when Volley delivers an
        // error.
        String response = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        Gson gson = new Gson();
        CommunityUploadUtils.NosToken nosToken = gson.fromJson(response, new TypeToken<CommunityUploadUtils.NosToken>() {
        }.getType());
        if(nosToken.code != 0){
            throw new Exception("Response error");
        }
        return nosToken;
    }

    /**
     *
     * @param queue volley请求队列
     * @param audioFile 音频文件
     */
    public static String uploadAudio(Context context, RequestQueue queue, File audioFile) throws Exception{
        CommunityUploadUtils.NosToken nosToken = fetchNosToken(queue, audioFile.getName());
        if (nosToken == null || nosToken.data == null) {
            throw new IllegalArgumentException("NosToken not allow null");
        }
        try {
      		WanNOSObject nosObject = new WanNOSObject();
      		nosObject.setNosBucketName(nosToken.data.bucket);
      		nosObject.setUploadToken(nosToken.data.token);
      		nosObject.setNosObjectName(nosToken.data.object);
      		// The content type is set only when ".ydat" appears anywhere in the name, as in
      		// "a.ydat". Otherwise the upload library chooses it.
      		if(audioFile.getName().contains(".ydat")){
      			nosObject.setContentType("audio/x-aac");
      		}

            final String uploadContext;
            // A non-empty value stored under the file's absolute path is passed as the upload
            // context. A missing or empty value becomes null.
            if(Util.getData(context, audioFile.getAbsolutePath()) != null && !Util.getData(context, audioFile.getAbsolutePath()).equals("")) {
                uploadContext = Util.getData(context, audioFile.getAbsolutePath());
            } else {
                uploadContext = null;
            }

            UploadTaskExecutor executor = WanAccelerator.putFileByHttp(context, audioFile, audioFile.getAbsoluteFile(),
                    uploadContext, nosObject, new Callback() {
                        @Override
                        public void onUploadContextCreate(Object fileParam,
                                                          String originUploadContext, String currentUploadContext) {
                        }

                        @Override
                        public void onSuccess(CallRet ret) {
                        }

                        @Override
                        public void onProcess(Object fileParam, long current, long total) {

                        }

                        @Override
                        public void onFailure(CallRet ret) {
                        }

                        @Override
                        public void onCanceled(CallRet ret) {

                        }
                    });
            // Blocks until the upload ends, with no time limit, unlike the other calls in this
            // class.
            CallRet ret = executor.get();
            // Only 200 counts as success; a 403, for example, becomes an exception whose message
            // ends in "HttpCode = 403".
            if (ret.getHttpCode() != 200) {
                throw new Exception("Response not correct and HttpCode = " + ret.getHttpCode());
            }


            // For bucket "b" and object "o/x.ydat", the result is the fixed host followed by
            // "/b/o/x.ydat".
            StringBuilder uriBuilder = new StringBuilder("http://nos.netease.com");
            uriBuilder.append("/").append(nosToken.data.bucket).append("/").append(nosToken.data.object);
            return uriBuilder.toString();
        } catch (Exception e) {
            LogUtil.e(TAG,"http get method error: " + e.getMessage());
            throw e;
        }

    }

    /**
     * 上传图片（使用默认上传接口）
     * @param queue volley请求队列
     * @param imageFile 图片文件
     * @param requestTag 请求的tag，在失败后使用
     * @return 图片的URL地址
     */
    public static String uploadImage(RequestQueue queue, File imageFile, String requestTag) throws Exception{
        // Same as the four-argument overload, using the built-in upload endpoint.
        return uploadImage(queue, "https://image-upload.example/upload", imageFile, requestTag);
    }

    public static String uploadImage(RequestQueue queue, String url, File imageFile, String requestTag) throws Exception{
        RequestFuture<String> future = RequestFuture.newFuture();
        SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(url, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CommunityUser.getCookieHeaders();
            }
        };

        // The file part is named after the file's name, alongside the fixed method and product
        // fields.
        multiPartRequest.addMultipartParam("method", "text/plain", "uploadImage");
        multiPartRequest.addMultipartParam("product", "text/plain", "dict");
        multiPartRequest.addFile(imageFile.getName(), imageFile.getPath());

        // With the tag, the caller can cancel the request through the queue's cancelAll(tag).
        multiPartRequest.setTag(requestTag);
        queue.add(multiPartRequest);

        try{
            // A normal return here is not a success: control falls through to the exception at the
            // end of the method.
            future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e){
            Log.w(TAG,"Upload image time out in " + TIME_OUT);
            throw e;
        } catch (Exception e){
            // Success arrives as a 302, which the future reports as an error, so the VolleyError
            // is unwrapped from the exception's cause to read the response.
            if (e.getCause() instanceof VolleyError){
                VolleyError error = (VolleyError)e.getCause();
                if (error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        // The case has no break. A 302 with an empty or missing Location leaves
                        // the switch and is rethrown like any other error.
                        case 302:{  // 上传图片成功
                            String location = error.networkResponse.headers.get("Location");
                            if(!TextUtils.isEmpty(location)) {
                                return location;
                            }
                        }
                    }
                }
            }
            throw e;
        }
        // Reached only when the future completed without an error, which is not the expected 302.
        throw new Exception("Upload image fail");
    }

    /**
     * 上传文本内容
     * @param queue 请求队列
     * @param url 上传地址
     * @param reqParams 请求参数
     * @param requestTag 请求标记TAG
     * @return 请求结果
     * @throws Exception
     */
    public static String uploadContent(RequestQueue queue, String url, final Map<String, String> reqParams, String requestTag) throws Exception{
        // Posts reqParams as the form body with the cookie headers and returns the raw body.
        // Failures are logged and rethrown unchanged.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, url, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CommunityUser.getCookieHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return reqParams;
            }
        };
        request.setTag(requestTag);
        queue.add(request);
        try {
            String response = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {
            Log.w(TAG, e.toString());
            throw e;
        } catch (ExecutionException e) {
            Log.w(TAG, e.toString());
            throw e;
        } catch (TimeoutException e){
            Log.w(TAG, "Upload image time out in " + TIME_OUT);
            throw e;
        }
    }

    /**
     * 从服务器获取音频文件的长度
     * @param queue 请求队列
     * @param url 音频文件的URL
     * @param requestTag 请求标记TAG
     * @return 返回音频的时长，失败时返回-1
     */
    public static long fetchAudioLength(RequestQueue queue, String url, String requestTag){
        // Appends "?vinfo" to the URL and expects JSON of the form
        // {"GetVideoInfo":{"VideoInfo":{"Duration":n}}}. A timeout, a request error or a missing
        // key is logged and gives -1 instead of an exception.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url + "?vinfo", future, future);
        request.setTag(requestTag);
        queue.add(request);
        try {
            String response = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
            JSONObject object = new JSONObject(response);
            object = object.getJSONObject("GetVideoInfo");
            object = object.getJSONObject("VideoInfo");
            return object.getLong("Duration");

        } catch (InterruptedException e) {
            Log.w(TAG, e.toString());
        } catch (ExecutionException e) {
            Log.w(TAG, e.toString());
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        } catch (TimeoutException e){
            Log.w(TAG, "Upload image time out in " + TIME_OUT);
        }
        // Reached after any caught failure; -1 tells the caller that no duration was read.
        return -1;
    }
}

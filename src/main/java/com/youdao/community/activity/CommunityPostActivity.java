/*
 * Lets the user compose a community post with a title, text, an optional cropped image and an
 * optional audio recording, uploads it, and hands the new post id back to the calling activity.
 * Callers start it through callMeForResult; onCreate then builds the views, reads the intent or
 * the saved state, and wires the listeners. A picked image goes from camera or gallery through a
 * crop into mImageSave, which the post view shows. Posting runs a PostTask off the main thread.
 * The task uploads the image, then the audio, then the assembled content, and maps the server's
 * answer to a toast.
 */
package com.youdao.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.community.R;
import com.youdao.community.activity.base.BaseActivity;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.tools.CommunityUploadUtils;
import com.youdao.community.tools.Stats;
import com.youdao.community.tools.UrlUtils;
import com.youdao.ydpublish.common.PublishUtils;
import com.youdao.ydpublish.view.IAudioRecorderActionListener;
import com.youdao.ydpublish.view.IImageSelectorActionListener;
import com.youdao.ydpublish.view.PublishPostView;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityPostActivity extends BaseActivity implements IImageSelectorActionListener, IAudioRecorderActionListener {

    public static final String TAG = "CommunityPostActivity";
    /**
     * Keys shared by the launch intent and the saved instance state; title and content are only
     * read from the intent to prefill the editor, and callMeForResult sets neither.
     */
    public static class Params {
        public static String channel = "community_post_channel";
        public static String url = "community_post_url";
        public static String content = "community_post_content";
        public static String title = "community_post_title";
    }

    /**
     * Opens the post editor for a post to url in channel; the activity gets the new post's id in
     * the extra "post_id".
     */
    public static void callMeForResult(Activity activity, String url, String channel, String source, int requestCode) {
        // The source goes on the shared CommunityContext rather than in the intent, because
        // onResume, onPause and the publish statistics all read it from there; onSaveInstanceState
        // also saves it so it survives recreation.
        CommunityContext.getInstance().setSource(source);
        Intent intent = new Intent(activity, CommunityPostActivity.class);
        intent.putExtra(Params.url, url);
        intent.putExtra(Params.channel, channel);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * mImageTemp receives the full camera picture; mImageSave receives the cropped result, and
     * that file is what the view shows and what gets uploaded.
     */
    PublishPostView mPostView;
    protected File mImageTemp;
    protected File mImageSave;
    /** 从相机拍照 */
    protected final int REQUEST_CAMARA = 1;
    /** 从相册选择照片 */
    protected final int REQUEST_GALLERY = 2;
    /** 照片剪切 */
    protected final int REQUEST_CROP =  203;
    /** 登录请求 */
    protected final int REQUEST_LOGIN= 4;


    private String mChannel;
    private String mUrl;
    private Dialog mWaitingDialog;
    /**
     * Remote URLs of media that have already been uploaded; a non-empty value makes PostTask skip
     * that upload on a retry, and onImageCancel or onAudioDelete clear them so removed media is
     * not posted.
     */
    private String mUploadedImageUrl;
    private String mUploadedAudioUrl;

    private long mStartTime;
    private PostTask mPostTask = null;
    /**
     * Tags every upload request so that onDestroy can cancel them all at once through the request
     * queue.
     */
    private String mRequestTag;

    public CommunityPostActivity(){
        // Object.toString gives the class name plus the identity hash, which makes the tag
        // distinct per instance until saved state replaces it.
        mRequestTag = toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_post);

        // The order matters: initViews must run before onReadIntent, which writes prefilled text
        // into mPostView, and onInitControls needs the mImageSave that onReadIntent assigns.
        initViews();
        onReadIntent(savedInstanceState);
        onInitControls();
    }

    protected void initViews() {
        mPostView = (PublishPostView) findViewById(R.id.post_view);
        mPostView.setMaxRecordTime(300000L);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        mPostView.setAudioRecorderActionListener(this);
    }

    protected void onReadIntent(Bundle savedInstanceState) {
        // A fresh start creates two new random file names in the external temp directory. After
        // recreation the same paths are restored, so a camera or crop result that arrives later
        // still lands in files this instance knows.
        if (savedInstanceState == null) {

            mImageTemp = new File(PublishUtils.getExternalTempPath(this),
                    PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getExternalTempPath(this),
                    PublishUtils.getRandomFileName());

            mChannel = getIntent().getStringExtra(Params.channel);
            mUrl = getIntent().getStringExtra(Params.url);

            String title = getIntent().getStringExtra(Params.title);
            if(!TextUtils.isEmpty(title)) {
                mPostView.getTitleView().setText(title);
            }
            String content = getIntent().getStringExtra(Params.content);
            if(!TextUtils.isEmpty(content)) {
                mPostView.getContentView().setText(content);
            }

        } else {

            // Relies on onSaveInstanceState having written both paths; new File(null) would throw
            // a NullPointerException.
            mImageTemp = new File(savedInstanceState.getString("image_temp"));
            mImageSave = new File(savedInstanceState.getString("image_save"));
            mChannel = savedInstanceState.getString(Params.channel);
            mUrl = savedInstanceState.getString(Params.url);
            // Keeping the tag from the previous instance means requests tagged before recreation
            // can still be cancelled by this instance's onDestroy.
            mRequestTag = savedInstanceState.getString("requestTag");

            String source = savedInstanceState.getString("source");
            CommunityContext.getInstance().setSource(source);
        }
    }

    protected void onInitControls() {
        mPostView.setImageSelectorActionListener(this);
        mPostView.setImageSelectorActionListener(this);

        // After recreation a crop already written to mImageSave is shown again; on a fresh start
        // the random file does not exist yet, so nothing is shown.
        if(mImageSave != null && mImageSave.exists()) {
            mPostView.setImage(mImageSave);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityLogUtil.startUse();
        Stats.doCommunityStatistics("new_post", "new_post_show", CommunityContext.getInstance().getSource());
        // Each visible stretch is timed from here to onPause; for example, resuming at 1000 ms and
        // pausing at 6000 ms reports a duration of 5000 ms.
        mStartTime = System.currentTimeMillis();

        CommunityContext.LifeCycleListener lifeCyle = CommunityContext.getInstance().getLifeCycleListener();
        if (lifeCyle != null){
            lifeCyle.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommunityLogUtil.endUse();

        long duration = System.currentTimeMillis() - mStartTime;
        Stats.doCommunityStatistics("new_post", "new_post_exsit", CommunityContext.getInstance().getSource());
        Stats.doTimingCommunityStatistics("new_post", duration, CommunityContext.getInstance().getSource());

        CommunityContext.LifeCycleListener lifeCyle = CommunityContext.getInstance().getLifeCycleListener();
        if (lifeCyle != null){
            lifeCyle.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * The activity only finishes without asking when title, content, image and audio are all
     * empty. The title is not trimmed here, unlike in doPost, so a whitespace-only title still
     * brings up the discard prompt.
     */
    private void handleBackPressed() {
        File image = mPostView.getImage();
        File audio = mPostView.getAudio();
        String title = mPostView.getTitle();
        String content = mPostView.getContent();
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content) &&
                image == null && audio == null) {
            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen.
            PublishUtils.hideSoftInputMethod(this, getWindow().getDecorView());
            finish();
        } else {
            showCancelDialog().show();
        }
    }

    /**
     * Builds the discard confirmation but does not show it; the caller calls show(). Confirm
     * finishes without keeping the draft, and cancel only closes the dialog and keeps editing.
     */
    private Dialog showCancelDialog() {
        View editWrapper = LayoutInflater.from(this).inflate(R.layout.community_dialog_posts_cancel_tips, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = (TextView) editWrapper.findViewById(R.id.title);
        TextView msg  = (TextView) editWrapper.findViewById(R.id.msg);
        title.setText(getString(R.string.community_post_edit_drop_title));
        msg.setText(getString(R.string.community_post_edit_drop_tips));

        builder.setView(editWrapper);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PublishUtils.hideSoftInputMethod(CommunityPostActivity.this, getWindow().getDecorView());
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onReadIntent assigns both files on every path through onCreate, so they are non-null by
        // the time state is saved.
        outState.putString("image_temp", mImageTemp.getAbsolutePath());
        outState.putString("image_save", mImageSave.getAbsolutePath());
        outState.putString(Params.channel, mChannel);
        outState.putString("imageUrl", mUploadedImageUrl);
        outState.putString("audioUrl", mUploadedAudioUrl);
        outState.putString(Params.url, mUrl);
        outState.putString("requestTag", mRequestTag);
        outState.putString("source", CommunityContext.getInstance().getSource());
        super.onSaveInstanceState(outState);
    }

    //IImageSelectorActionListener start
    @Override
    public void onPhotoTake() {
        // The camera writes the full picture into mImageTemp through a file Uri; onActivityResult
        // then crops it under REQUEST_CAMARA.
        PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // Clearing the cached URL means the next post leaves out the removed image, and a newly
        // chosen image gets uploaded afresh.
        mUploadedImageUrl = null;
        mPostView.setImage(null);
    }
    //IImageSelectorActionListener end

    //IAudioRecorderActionListener start
    @Override
    public void onAudioDelete() {
        // Clears the cached audio URL so a later post neither reuses nor embeds the deleted
        // recording.
        mUploadedAudioUrl = null;
    }

    @Override
    public void onRecordStart() {
        // Keeps the screen on while recording; onRecordStop releases it again.
        UrlUtils.enableScreenAlwaysOn(CommunityPostActivity.this, true);
    }

    @Override
    public void onRecordStop() {
        UrlUtils.enableScreenAlwaysOn(CommunityPostActivity.this, false);
    }

    //IAudioRecorderActionListener end

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as the user backing out of the camera or crop, is
        // ignored and leaves the current image unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMARA:
                    // The crop reads mImageTemp and writes mImageSave, so it needs writable
                    // external storage; otherwise only a toast is shown and no image is set.
                    if (PublishUtils.isExternalStorageWriteable()) {
                        PublishUtils.cropImage(this,
                                mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(),
                                REQUEST_CROP);
                    } else {
                        Toast.makeText(this,
                                R.string.external_storage_err,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_GALLERY:
                    // The gallery returns the chosen picture as a Uri in the result data, and the
                    // crop reads from it directly into mImageSave.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this,
                                data.getData(), mImageSave.getAbsolutePath(),
                                REQUEST_CROP);
                    }
                    break;

                case REQUEST_CROP:
                    // The crop has written mImageSave, so showing it completes the camera → crop
                    // or gallery → crop flow.
                    mPostView.setImage(mImageSave);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_community_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The home arrow goes through onBackPressed so that it shows the same discard prompt as
        // the back key.
        if (R.id.community_post == item.getItemId()) {
            doPost();
        } else if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    private void doPost() {
        // While a task is running, mPostTask is non-null, so repeated taps on the post item do not
        // start a second upload.
        if(mPostTask != null) {
            return;
        }

        // The waiting dialog comes up before validation and is dismissed at the end whenever
        // validation fails.
        showWaitingDialog(getString(R.string.sending_posts));

        File imagePath = mPostView.getImage();
        File audioPath = mPostView.getAudio();
        String title = mPostView.getTitle().trim();
        String content = mPostView.getContent().trim();

        // Validation order: a title that is still non-empty after trimming is required first, then
        // at least one of image, audio or non-blank content. For example, title "Hi" with content
        // "  " and no media shows the empty-content toast.
        if(TextUtils.isEmpty(title)) {
            Toast.makeText(this, getString(R.string.community_post_no_title), Toast.LENGTH_SHORT).show();
        } else if(imagePath != null || audioPath != null || !TextUtils.isEmpty(content)){
            mPostTask = new PostTask(mChannel, imagePath, audioPath, title, content);
            mPostTask.execute();
            // Returning here skips the dismiss below; the dialog stays up until onPostExecute or
            // onDestroy closes it.
            return;
        } else {
            Toast.makeText(this, getString(R.string.community_post_content_empty), Toast.LENGTH_SHORT).show();
        }

        dismissWaitingDialog();
    }

    /**
     * Returns false and starts the login flow with REQUEST_LOGIN when the user is not logged in;
     * returns true otherwise.
     */
    private boolean checkLogin() {
        boolean isLogin = CommunityContext.getInstance().isLogin();
        if(!isLogin) {
            CommunityContext.getInstance().login(this, REQUEST_LOGIN,getString(R.string.login_before_post));
            return false;
        }
        return true;
    }

    private void showWaitingDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable so the user cannot dismiss it with back while an upload is running; the
        // layout is swapped in after show().
        mWaitingDialog = builder.setCancelable(false).show();
        // A ColorDrawable of 0 is fully transparent, so only the waiting layout itself is visible.
        mWaitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWaitingDialog.setContentView(R.layout.dialog_waiting);
        TextView msg = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
        msg.setText(tips);
    }

    private void dismissWaitingDialog() {
        if(mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task with interruption so a running upload does not deliver its result to a
        // destroyed activity; the cancel of the tagged requests below stops the network calls
        // themselves.
        if (mPostTask != null) {
            mPostTask.cancel(true);
        }
        // Dismisses the dialog here so its window is not leaked when the activity goes away
        // mid-upload.
        dismissWaitingDialog();
        getRequestQueue().cancelAll(mRequestTag);
    }

    /**
     * Returns a status code: SUCCESS is 0 and every failure is negative, and onPostExecute turns
     * each code into a toast. It reads and writes the activity's cached media URLs directly.
     */
    class PostTask extends AsyncTask<Void, Void, Integer> {

        private static final int SUCCESS = 0;
        private static final int NETWORK_ERROR = -10;

        /**
         * These five codes mirror the server's "error" values 5 down to 1, which doInBackground
         * maps one to one.
         */
        private static final int COMM_POST_TOO_MANY_ONE_DAY = -7;
        private static final int CONTENT_UPLOAD_FORBIDDEN  =  -6;
        private static final int CONTENT_UPLOAD_DUPLICATE = -5;
        private static final int CONTENT_UPLOAD_TOO_FREQUENT = -4;
        private static final int CONTENT_UPLOAD_FAIL = -3;
        private static final int IMAGE_UPLOAD_FAIL = -2;
        private static final int AUDIO_UPLOAD_FAIL = -1;

        private String channel;
        private String title;
        private String content;
        private File localImagePath;
        private File localAudioPath;

        private long audioLength;

        public PostTask(String channel, File iamgePath, File audioPath, String title, String content) {
            this.channel = channel;
            this.localImagePath = iamgePath;
            this.localAudioPath = audioPath;
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The audio length is read on the main thread before the background work starts,
            // because the view should not be touched from doInBackground.
            audioLength = mPostView.getAudioLength();
        }

        @Override
        public Integer doInBackground(Void... params) {
            // The image is uploaded only when one is attached and no URL is cached, so a retry
            // after a failed audio upload reuses the image URL. An empty URL counts as a failure,
            // and an exception whose cause is a Volley network or no-connection error becomes
            // NETWORK_ERROR.
            if (localImagePath !=null && TextUtils.isEmpty(mUploadedImageUrl)) {
                try {
                    String uploadedimageUrl = CommunityUploadUtils.uploadImage(CommunityContext.getInstance().getOkHttpClient(), localImagePath, mRequestTag);
                    if (TextUtils.isEmpty(uploadedimageUrl)) {
                        return IMAGE_UPLOAD_FAIL;
                    }
                    mUploadedImageUrl = uploadedimageUrl;
                } catch (Exception e) {
                    Log.w(TAG, "Upload audio fail..., msg = " + e.toString());
                    Throwable cause = e.getCause();
                    if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                        return NETWORK_ERROR;
                    }

                    return IMAGE_UPLOAD_FAIL;
                }
            }

            // This step is reached only when the image step succeeded or was skipped, so a failed
            // image upload never starts an audio upload.
            if (localAudioPath !=null  && TextUtils.isEmpty(mUploadedAudioUrl)) {
                try {
                    String uploadAudioUrl = CommunityUploadUtils.uploadAudio(CommunityPostActivity.this, CommunityContext.getInstance().getOkHttpClient(), localAudioPath, mRequestTag);
                    if (TextUtils.isEmpty(uploadAudioUrl)) {
                        return AUDIO_UPLOAD_FAIL;
                    }
                    mUploadedAudioUrl = uploadAudioUrl;
                } catch (Exception e) {
                    Log.w(TAG, "Upload audio fail..., msg = " + e.toString());
                    Throwable cause = e.getCause();
                    if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                        return NETWORK_ERROR;
                    }

                    return AUDIO_UPLOAD_FAIL;
                }
            }

            // The cached URLs may be null when the post has no image or no audio; buildContent
            // then leaves out those tags.
            Map<String, String> finalContent = buildContent(channel, mUploadedImageUrl, mUploadedAudioUrl,
                    audioLength, title, content);

            String response;
            String uploadUrl;
            try {
                // An empty url extra falls back to the built-in endpoint.
                if (TextUtils.isEmpty(mUrl)) {
                    uploadUrl = "http://posts.example/wenda/action/addpost";
                } else {
                    uploadUrl = mUrl;
                }
                response = CommunityUploadUtils.uploadContent(CommunityContext.getInstance().getOkHttpClient(), uploadUrl, finalContent, mRequestTag);
                if (response != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // A missing "error" field defaults to -1, which matches no branch and ends
                        // as CONTENT_UPLOAD_FAIL at the bottom.
                        int result = json.optInt("error", -1);
                        if (result == 0) {
                            String id = json.optString("id");
                            // The result intent is set here, before finish() in onPostExecute, so
                            // the caller receives "post_id". The local image and audio files are
                            // deleted once the post is accepted.
                            Intent intent = new Intent();
                            intent.putExtra("post_id", id);
                            setResult(RESULT_OK, intent);
                            if (localImagePath != null) {
                                localImagePath.delete();
                            }
                            if (localAudioPath != null) {
                                localAudioPath.delete();
                            }
                            return SUCCESS;
                        } else if (result == 1) {
                            return CONTENT_UPLOAD_FAIL;
                        } else if (result == 2) {
                            return CONTENT_UPLOAD_TOO_FREQUENT;
                        } else if (result == 3) {
                            return CONTENT_UPLOAD_DUPLICATE;
                        } else if (result == 4) {
                            return CONTENT_UPLOAD_FORBIDDEN;
                        } else if (result == 5) {
                            return COMM_POST_TOO_MANY_ONE_DAY;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Upload audio fail..., msg = " + e.toString());
                Throwable cause = e.getCause();
                if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                    return NETWORK_ERROR;
                }

                return CONTENT_UPLOAD_FAIL;
            }

            return CONTENT_UPLOAD_FAIL;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Each known failure code has its own toast. Any other value, which in practice is
            // SUCCESS, logs the publish statistics and finishes with the result that
            // doInBackground already set.
            if (result == null) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_failure), Toast.LENGTH_SHORT).show();
            } else if (result == NETWORK_ERROR) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_network_error), Toast.LENGTH_SHORT).show();
            } else if (result == AUDIO_UPLOAD_FAIL) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_upload_audio_failure), Toast.LENGTH_SHORT).show();
            } else if (result == IMAGE_UPLOAD_FAIL) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_upload_img_failure), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_FAIL) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_failure), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_TOO_FREQUENT) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_failure), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_DUPLICATE) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_frequent), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_FORBIDDEN) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_forbidden), Toast.LENGTH_SHORT).show();
            } else if (result == COMM_POST_TOO_MANY_ONE_DAY) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_too_many_one_day), Toast.LENGTH_SHORT).show();
            } else {
                Stats.doCommunityStatistics("new_post", "comm_post_publish", CommunityLogUtil.getPostStyle(localImagePath, localAudioPath, content), null, String.valueOf(audioLength), CommunityContext.getInstance().getSource(), mChannel, null);
                Toast.makeText(CommunityPostActivity.this, getString(R.string.community_post_send_success), Toast.LENGTH_SHORT).show();
                finish();
            }
            // Runs for every outcome, so after a failure the user can tap post again and retry
            // with the cached media URLs.
            mPostTask = null;
            dismissWaitingDialog();
        }

        @Override
        public void onCancelled() {
            mPostTask = null;
            super.onCancelled();
        }

        /**
         * Builds the form fields for the content upload. Newlines in the content become <br/>,
         * then an img tag and an audio tag carrying data-length are added when their URLs are
         * present. For example, content "a\nb" with image URL "u" becomes a<br/>b<br/><img
         * src="u"/>.
         */
        private HashMap<String, String> buildContent(String channel, String imageUrl, String audioUrl, long audioLength, String title, String content) {
            StringBuilder builder = new StringBuilder();
            HashMap<String, String> result = new HashMap<String, String>();
            builder.append(content.replace("\n", "<br/>"));
            if (!TextUtils.isEmpty(imageUrl)) {
                builder.append("<br/>");
                builder.append("<img src=\"");
                builder.append(imageUrl);
                builder.append("\"/>");
            }

            if (!TextUtils.isEmpty(audioUrl)) {
                builder.append("<br/>");
                builder.append("<audio src=\"");
                builder.append(audioUrl).append("\"");
                builder.append(" data-length=\"").append(audioLength);
                builder.append("\"/>");
            }

            // Newlines in the title get the same <br/> conversion as the content.
            result.put("title", title.replace("\n", "<br/>"));
            result.put("channel", channel);
            result.put("content", builder.toString());

            return result;
        }
    }
}

/*
 * Hosts a community web page in a WebView and serves the page's JavaScript bridge calls natively:
 * voice playback and recording, login, sharing, post editing and deletion, image choosing and
 * uploading, and a native reply editor. Bridge calls arrive through CommunityHandlerCallback,
 * which either acts directly or posts a message to mHandler so that toolbar and editor changes
 * happen on the main thread. A bridge request that needs a later answer is kept in a field until
 * an activity result, a menu pick or a network reply arrives, and is then answered through
 * mYdkmanager. Replies are sent by ReplyTask off the main thread; it uploads attachments first and
 * caches their URLs on the activity so that a retry skips them. State needed across recreation is
 * written in onSaveInstanceState and read back in initData under the same keys.
 */
package com.youdao.community.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.youdao.community.CommunityManager;
import com.youdao.community.R;
import com.youdao.community.common.Configs;
import com.youdao.community.request.FileNeedLoginRequest;
import com.youdao.community.request.SimpleMultiPartRequest;
import com.youdao.community.request.StringNeedLoginRequest;
import com.youdao.community.tools.AudioRecordManager;
import com.youdao.community.tools.UploadUtils;
import com.youdao.community.user.CommunityUser;
import com.youdao.community.util.ShareSDKManager;
import com.youdao.community.view.CommunityBadgeView;
import com.youdao.community.webapp.WebAppBaseActivity;
import com.youdao.community.webapp.WebFactory;
import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.community.ydk.ajax.AjaxRequest;
import com.youdao.community.ydk.ajax.VolleyAjaxRequest;
import com.youdao.cropper.CropActivity;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.logstats.Stats;
import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.ydpublish.common.PublishUtils;
import com.youdao.ydpublish.view.IAudioPlayerActionListener;
import com.youdao.ydpublish.view.IAudioRecorderActionListener;
import com.youdao.ydpublish.view.IImageSelectorActionListener;
import com.youdao.ydpublish.view.IReplyListener;
import com.youdao.ydpublish.view.PublishReplyView;
import com.youdao.ysdk.media.AACPlayer;
import com.youdao.ysdk.media.AACPlayerCallback;
import com.youdao.ysdk.media.AACPlayerConfig;
import com.youdao.ysdk.network.FetchImageImpl;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the audio player callback, the reply editor's listener for sending, images and audio,
 * and the click listener for the toolbar's custom action views; each instance serves one page.
 */
public class CommunityAppActivity extends WebAppBaseActivity implements
        AACPlayerCallback, IReplyListener, IImageSelectorActionListener,
        IAudioRecorderActionListener, IAudioPlayerActionListener,
        View.OnClickListener {

    private final static String TAG = "CommunityAppActivity";
    /**
     * Request codes 2 to 6 tell onActivityResult which flow returned. REQUEST_CAMARA,
     * REQUEST_GALLERY and REQUEST_CROP form the reply editor's image path, which ends with the
     * cropped file in mImageSave.
     */
    private final static int REQUEST_LOGIN = 2;
    private final static int REQUEST_POST = 3;
    protected final static int REQUEST_CAMARA = 4;
    protected final static int REQUEST_GALLERY = 5;
    protected final static int REQUEST_CROP = 6;
    /**
     * Known values for the source string, which initData reads from the "source" extra and which
     * every statistics call and page relaunch carries along.
     */
    public static class Source {
        public static final String FROM_CET_MAIN = "from_cet_main";
        public static final String FROM_CET_MINE = "from_cet_mine";
        public static final String FROM_CET_PUSH = "from_cet_push";
    }

    /**
     * Static, so one Volley queue is shared by every instance and outlives each activity;
     * getRequestQueue creates it lazily.
     */
    private static RequestQueue mRequestQueue;
    private WebView mWebView;
    private EditText urlText;
    /**
     * Bridge requests waiting for an answer. Each is stored when the page asks and answered later
     * from onActivityResult or a share pick; onSaveInstanceState writes them as JSON so that they
     * survive recreation.
     */
    private com.youdao.jssdk.jsbridge.entity.Message mLoginResponseMsg;
    private com.youdao.jssdk.jsbridge.entity.Message mShareResponseMsg;
    private com.youdao.jssdk.jsbridge.entity.Message mPostResponseMsg;
    /**
     * mImageTemp receives the camera photo and mImageSave the cropped result in the reply editor's
     * image flow. Both get fresh random names unless they are restored from saved state.
     */
    protected File mImageTemp;
    protected File mImageSave;
    private AACPlayer mPlayer;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Start time of the playback progress counter in ms, and the cap in ms after which the counter
     * reports the end. With 1000000 the counter runs for at most 1000 seconds.
     */
    private long mVoiceStartTime = 0;
    private float mVoiceDuration = 1000000;
    /**
     * Guards mPlayer between the download callback, stopVoice and onStop. Callers use tryLock, so
     * a call that finds the lock held does nothing; onStop waits up to 500 ms.
     */
    private Lock mPlayerLock = new ReentrantLock();
    private MenuItem mShareNotAuthorMenu;
    private MenuItem mShareAuthorMenu;
    private MenuItem mCommentMenu;
    private MenuItem mUCMenu;
    private MenuItem mDeleteMenu;
    private MenuItem mMoreMenu;
    private TextView mCommentNum;
    private CommunityBadgeView mUCNum;
    /**
     * Read only by showPopup to decide whether its delete and share items appear.
     */
    private boolean showDelete = false;
    private boolean showShare = false;
    private ShareInfo mShareInfo;
    private String mDeletePostId;
    /**
     * toString() gives a tag unique to this instance, so onDestroy cancels only this page's delete
     * and upload requests on the shared queue. Voice downloads use a separate tag, so a new
     * download can cancel the previous one without touching uploads.
     */
    private String mRequestTag = toString();
    private String mVoiceRuestTag = "community_voice_request_" + toString();

    private LinearLayout debugLayout;

    private View mMaskView;

    private String mSource;
    private Toolbar toolbar;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_community_web);

        toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        debugLayout = (LinearLayout) findViewById(R.id.lv_debug);
        urlText = (EditText) findViewById(R.id.edit_url);
        mReplyView = (PublishReplyView) findViewById(R.id.reply_view);
        mWebView = (WebView) findViewById(R.id.web_view);
        mMaskView = findViewById(R.id.mask_view);

        toolbar.setSubtitleTextColor(getResources().getColor(R.color.text_light_green));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A touch that starts on the page shrinks the reply editor; returning false lets the
        // WebView still handle the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mReplyView.minimize();
                }
                return false;
            }
        });

        // Test mode turns off WebView caching here and shows the debug bar with the URL field that
        // onGoClick reads.
        if (Configs.isTestMode) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            debugLayout.setVisibility(View.VISIBLE);
        }
        mReplyView.setReplyListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);
        mReplyView.setImageSelectorActionListener(this);


    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected HandlerCallback getCallback() {
        // Each call builds a new bridge callback whose ajax requests run on the shared request
        // queue.
        return new CommunityHandlerCallback(this, new VolleyAjaxRequest(this, getRequestQueue()));
    }

    @Override
    protected void initWebView() {
        mWebView.setWebViewClient(new CommunityWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Caching is turned off here whatever the mode, so the test mode setting in initViews
        // makes no further difference.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected boolean initWebSettings() {
        return false;
    }

    @Override
    protected void configActionbar() {

    }

    /**
     * Dialog for the bridge's chooseImage call. The first choice opens the cropper with no input
     * path and the second goes through takePicture; both end in onActivityResult under
     * REQUEST_CODE_CROP_IMAGE, and each choice closes the dialog.
     */
    private Dialog createSelectPhotoDialog() {
        View editWrapper = LayoutInflater.from(this).inflate(R.layout.community_dialog_photo_edit, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(editWrapper);
        final Dialog dialog = builder.create();
        editWrapper.findViewById(R.id.select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCropImage(null);
                dialog.dismiss();
            }
        });
        editWrapper.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Codes and state for the bridge's image flow, kept apart from the reply editor's codes 4 to
     * 6. mChosenImagePaths records each cropped output path, and uploadImage refuses any path not
     * in it.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int REQUEST_CODE_TAKE_PICTURE = 32;
    private static final int REQUEST_CODE_CROP_IMAGE = 48;
    private File mChooseImageFile;
    private final ArrayList<String> mChosenImagePaths = new ArrayList<String>();
    /**
     * Asks a camera app to write to a fixed file on external storage; onActivityResult then hands
     * that file to startCropImage. When storage is not mounted only a toast is shown and the
     * intent still goes out with a null output Uri. A missing camera app is logged and ignored.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mChooseImageFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                mImageCaptureUri = Uri.fromFile(mChooseImageFile);
            } else {
                Toast.makeText(CommunityAppActivity.this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }
    /**
     * Square crop (aspect 1:1) with scaling. The result comes back as the "output_path" extra
     * under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage(String filepath) {
        CropActivity.Builder builder = new CropActivity.Builder();
        builder.setInput(filepath);
        builder.setScale(true);
        builder.setAspect(1, 1);
        builder.startCrop(this, REQUEST_CODE_CROP_IMAGE);
    }
    /**
     * Opens the full-screen pager at the current image within the list of URLs, with a cross-fade
     * transition.
     */
    private void showImageDetailPager(ImageInfo imageinfo) {
        Intent i = new Intent(this, ImagePagerActivity.class);
        i.putExtra("currentUrl", imageinfo.getCurrent());
        i.putStringArrayListExtra("urls", imageinfo.getUrls());
        this.startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Stores the target post and the replied-to id for ReplyTask, then opens the editor through
     * mHandler. When silence is false the comment input is shown as well.
     */
    private void showReplyEditor(boolean silence, String postId, String to) {
        mReplyPostId = postId;
        mReplyTo = to;
        if (silence) {
            mHandler.sendEmptyMessage(MSG_SHOW_REPLY);
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_REPLY_COMMENT);
        }
    }

    private String mVoiceLocalId;
    /**
     * Stops any current playback, downloads the voice file and then plays it. Cancelling earlier
     * requests with the voice tag means only the latest download reaches onResponse, so quick taps
     * on several voices play only the last one. If the lock is held when the file arrives, that
     * download is dropped without playing.
     */
    private void playVoice(final String voice) {
        stopVoice();
        mReplyView.stopVoicePlaying();
        FileNeedLoginRequest r = new FileNeedLoginRequest(this,
                Request.Method.GET, voice, new Response.Listener<File>() {
            @Override
            public void onResponse(File file) {
                if (mPlayerLock.tryLock()) {
                    try {
                        // Stops any player started in the meantime, so at most one player exists;
                        // it reports the previous id as ended before mVoiceLocalId switches to the
                        // new one.
                        stopVoiceWithoutLock();
                        AACPlayerConfig config = new AACPlayerConfig(file
                                .getAbsolutePath(), false);
                        config.setPlayerCallback(CommunityAppActivity.this);
                        mPlayer = new AACPlayer(config);
                        // Set before start() so that the player callbacks and the progress counter
                        // report this id.
                        mVoiceLocalId = voice;
                        mPlayer.start();
                    } catch (Exception e) {
                        mPlayer = null;
                        mYdkmanager.onVoicePlayEnd(voice);
                        Toast.makeText(CommunityAppActivity.this,
                                R.string.community_play_voice_error,
                                Toast.LENGTH_LONG).show();
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed download also reports the end for this voice, so the page's play
                // control resets.
                mYdkmanager.onVoicePlayEnd(voice);
                mPlayer = null;
                Toast.makeText(CommunityAppActivity.this, R.string.network_error,
                        Toast.LENGTH_LONG).show();

            }
        });
        // Cancelling first means a slower earlier download can no longer start playing over this
        // one.
        getRequestQueue().cancelAll(mVoiceRuestTag);
        r.setTag(mVoiceRuestTag);
        getRequestQueue().add(r);
    }
    /**
     * Creates the shared queue on first use. The custom stack turns off redirect following, so a
     * 302 reply reaches the error listener with its Location header; uploadImage depends on this.
     */
    protected synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url)
                        throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    connection.setInstanceFollowRedirects(false);
                    return connection;
                }
            });
        }
        return mRequestQueue;
    }

    /**
     * Does not block: if another path holds the lock, nothing is stopped.
     */
    private void stopVoice() {
        if (mPlayerLock.tryLock()) {
            try {
                stopVoiceWithoutLock();
            } finally {
                mPlayerLock.unlock();
            }
        }
    }

    /**
     * The caller must hold mPlayerLock. Does nothing when there is no player, so the page is told
     * of an end only for a player that existed.
     */
    private void stopVoiceWithoutLock() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
            mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
        }
    }

    /**
     * A silent share only reveals the share menu items and waits for the user to pick one;
     * otherwise the platform sheet opens at once. Both paths replace mShareResponseMsg, so a later
     * pick answers the most recent request.
     */
    private void share(com.youdao.jssdk.jsbridge.entity.Message msg, ShareInfo info) {
        if (info.isSilence()) {
            mShareResponseMsg = msg;
            mShareInfo = info;
            mHandler.sendEmptyMessage(MSG_SHOW_SHARE_MENU);
        } else {
            mShareResponseMsg = msg;
            share(info);
        }
    }

    /**
     * Opens the platform chooser. On a pick it sends the title, description, image and link,
     * answers the page with the platform name, and logs the share with the current URL and source.
     */
    private void share(final ShareInfo shareInfo) {
        ShareSDKManager.getInstance(this).shareWebPage(new OnSharePlatformListener() {
            @Override
            public void onSharePlatformClick(int type) {
                ShareSDKManager.getInstance(CommunityAppActivity.this).shareMessage(type,
                        shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(),
                        shareInfo.getLink());

                // Types 0 to 7 map to fixed platform names. Any other type leaves null, which goes
                // to the page and to the log as it is.
                String platformName = null;
                switch (type) {
                    case 0:
                        platformName = "yixin_moments";
                        break;
                    case 1:
                        platformName = "yixin";
                        break;
                    case 2:
                        platformName = "wechat";
                        break;
                    case 3:
                        platformName = "wechat_moments";
                        break;
                    case 4:
                        platformName = "weibo";
                        break;
                    case 5:
                        platformName = "qq";
                        break;
                    case 6:
                        platformName = "qzone";
                        break;
                    case 7:
                        platformName = "system";
                        break;
                    default:
                        break;
                }

                mYdkmanager.responseShare(mShareResponseMsg, platformName);

                String url = getWebView().getUrl();
                Stats.doCommunityStatistics(CommunityLogUtil.getLogStringByUrl(url), "comm_post_share", url, platformName, null, mSource);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Waits at most 500 ms for the lock; if it stays held, playback keeps running. An
            // interruption is only printed.
            if (mPlayerLock.tryLock(500, TimeUnit.MILLISECONDS)) {
                try {
                    stopVoiceWithoutLock();
                } finally {
                    mPlayerLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the delete for id. On success it shows a toast and finishes the page one second later.
     * An empty or null id sends nothing. An "error" other than 0, a missing "error" (which
     * defaults to 1) or unparsable JSON all show the failure toast; a null body shows nothing.
     */
    private void deletePost(final String id) {
        if (!TextUtils.isEmpty(id)) {
            StringNeedLoginRequest r = new StringNeedLoginRequest(
                    Request.Method.POST, "http://community.example/wenda/action/delete/post?id=" + id,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (s != null) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    int err = json.optInt("error", 1);
                                    if (err == 0) {
                                        Toast.makeText(
                                                CommunityAppActivity.this,
                                                R.string.delete_success,
                                                Toast.LENGTH_SHORT).show();
                                        mHandler.sendEmptyMessageDelayed(
                                                MSG_FINISH_ACTIVITY, 1000);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    Log.w(TAG,
                                            "Delete post response string format error!");
                                }
                                Toast.makeText(CommunityAppActivity.this,
                                        R.string.delete_failed,
                                        Toast.LENGTH_LONG).show();

                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(CommunityAppActivity.this,
                                    R.string.network_error, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
            // Tagged with mRequestTag so that onDestroy can cancel it.
            r.setTag(mRequestTag);
            getRequestQueue().add(r);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login results are handled whatever the result code; every other code is acted on only
        // for RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        // On success the page gets the user's name and avatar if it had asked, and then reloads.
        // On failure, a login that no bridge request started closes the page, while a bridge
        // request is answered with login false.
        if (REQUEST_LOGIN == requestCode) {
            UserInfo userInfo = new UserInfo();
            if (resultCode == RESULT_OK && CommunityUser.isLogin()) {
                userInfo.setLogin(true);
                userInfo.setUserAvatar(CommunityUser.getImageUrl());
                userInfo.setUserName(CommunityUser.getNickName());
                if (mLoginResponseMsg != null) {
                mYdkmanager.responseLogin(mLoginResponseMsg, userInfo);
                }
                getWebView().reload();
            } else {
                userInfo.setLogin(false);
                if (mLoginResponseMsg == null) {
                    finish();
                } else {
                    mYdkmanager.responseLogin(
                            mLoginResponseMsg, userInfo);
                }
            }

        }else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_POST:
                        if (RESULT_OK == resultCode && data != null) {
                            mYdkmanager.responsePost(mPostResponseMsg, data.getStringExtra("post_id"));
                        }
                        break;
                    // The camera photo in mImageTemp is cropped into mImageSave, and the crop
                    // comes back as REQUEST_CROP.
                    case REQUEST_CAMARA:
                        if (PublishUtils.isExternalStorageWriteable()) {
                            PublishUtils.cropImage(this, mImageTemp.getAbsolutePath(),
                                    mImageSave.getAbsolutePath(), REQUEST_CROP);
                        } else {
                            Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                        }

                        break;
                    case REQUEST_CROP:
                        // Hands the cropped file to the reply editor; ReplyTask uploads it when
                        // the reply is sent.
                        mReplyView.setImage(mImageSave);
                        break;
                    case REQUEST_GALLERY:
                        // Only a result that carries a content Uri is cropped; otherwise nothing
                        // happens.
                        if (data.getData() != null) {
                            PublishUtils.cropImage(this, data.getData(),
                                    mImageSave.getAbsolutePath(), REQUEST_CROP);
                        }
                        break;
                    case REQUEST_CODE_TAKE_PICTURE:
                        // mChooseImageFile stays null when storage was not mounted at capture
                        // time, and then no crop starts.
                        if (mChooseImageFile != null) {
                            startCropImage(mChooseImageFile.getAbsolutePath());
                        }
                        break;
                    case REQUEST_CODE_CROP_IMAGE:
                        // The cropped path is answered to the pending chooseImage request and
                        // recorded in mChosenImagePaths. An empty path is answered with an empty
                        // list and is not recorded.
                        final String destPath = data.getStringExtra("output_path");
                        if (mChooseResponseMsg != null) {
                            ArrayList<String> urls = new ArrayList<String>();
                            if (!TextUtils.isEmpty(destPath)) {
                                urls.add(destPath);
                                mChosenImagePaths.add(destPath);
                            }
                            mYdkmanager.responseChooseImage(mChooseResponseMsg, urls);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reports the elapsed ms against mVoiceDuration for the current voice id.
     */
    private void notifyVoiceProgress(float current) {
        mYdkmanager.onVoicePlayProgress(mVoiceLocalId, mVoiceDuration, current);
    }

    @Override
    public void playerStarted() {
        // Player callbacks only post messages, so the counter state in mHandler changes on the
        // handler's thread; stop and exception both end the count.
        mHandler.sendEmptyMessage(MSG_START_VOICE_COUNT);
    }

    @Override
    public void playerPCMFeedBuffer(boolean b, int i, int i2) {
    }

    @Override
    public void playerStopped(int i) {
        mHandler.sendEmptyMessage(MSG_STOP_VOICE_COUNT);
    }

    @Override
    public void playerException(Throwable throwable) {
        Log.w(TAG, throwable);
        mHandler.sendEmptyMessage(MSG_STOP_VOICE_COUNT);
    }

    @Override
    public void onBackPressed() {
        // Back first shrinks an expanded editor, and only at display status 1 does it leave.
        // Unsent content brings up a confirmation whose confirm button finishes the activity
        // directly rather than going through tryGoBack.
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        } else {
            if (mReplyView.hasContent(true)) {
                showCancelDialog().show();
            } else {
                tryGoBack();
            }
        }
    }

    /**
     * Three outcomes, tried in order. First, step back in WebView history when the options allow
     * it and history exists. Otherwise relaunch at goBackUrl, clearing it first so the new page's
     * options carry none, and finish 500 ms later. Otherwise finish.
     */
    private void tryGoBack() {
        stopVoice();
        if (mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
            getWebView().goBack();
        } else if (!TextUtils.isEmpty(mWebOptions.goBackUrl)) {
            mWebOptions.url = mWebOptions.goBackUrl;
            mWebOptions.goBackUrl = null;
            WebFactory.startCommunity(this, mWebOptions, mSource);
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts down the shared recorder, releases the bridge manager and cancels this page's
        // tagged requests before the base class tears down.
        AudioRecordManager.getInstance().shutdown();
        mYdkmanager.onDestroy();
        getRequestQueue().cancelAll(mRequestTag);
        super.onDestroy();
    }

    private final static int MSG_START_VOICE_COUNT = 1;
    private final static int MSG_INCREATE_VOICE_COUNT = 2;
    private final static int MSG_STOP_VOICE_COUNT = 3;
    private static final int MSG_SHOW_REPLY = 4;
    private static final int MSG_UPDATE_REPLY_INFO = 5;

    private static final int MSG_SHOW_UC_MENU = 6;
    private static final int MSG_SHOW_SHARE_MENU = 7;
    private static final int MSG_SHOW_DELETE_MENU = 8;
    private static final int MSG_FINISH_ACTIVITY = 9;
    private static final int MSG_SHOW_REPLY_COMMENT = 10;
    private static final int MSG_SET_TITLE = 11;
    private static final int MSG_RESET_REPLY_VIEW = 12;
    /**
     * Created when the activity is constructed, so it runs on the main thread. Bridge and player
     * callbacks post here to change views and to drive the playback progress counter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_VOICE_COUNT:
                    mVoiceStartTime = System.currentTimeMillis();
                    // Removing any pending tick keeps a restart down to a single counter.
                    mHandler.removeMessages(MSG_INCREATE_VOICE_COUNT);
                    // falls through to start counting right away
                case MSG_INCREATE_VOICE_COUNT:
                    long currentTime = System.currentTimeMillis();
                    long timeGap = currentTime - mVoiceStartTime;
                    // Ticks each second while at least 1000 ms remain, then once more after the
                    // remainder. With mVoiceDuration 1000000: at timeGap 5000, 995000 ms remain
                    // and the next tick comes in 1000 ms; at timeGap 999600, 400 ms remain and the
                    // next tick comes in 400 ms; at 1000000 or more the page is told playback
                    // ended and no tick is scheduled.
                    if (mVoiceDuration - timeGap >= 1000) {
                        mHandler.sendEmptyMessageDelayed(MSG_INCREATE_VOICE_COUNT,
                                1000);
                        notifyVoiceProgress(timeGap);
                    } else if (mVoiceDuration - timeGap > 0){
                        mHandler.sendEmptyMessageDelayed(MSG_INCREATE_VOICE_COUNT,
                                (long)mVoiceDuration - timeGap);
                        notifyVoiceProgress(timeGap);
                    } else {
                        mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                    }
                    break;
                case MSG_STOP_VOICE_COUNT:
                    mHandler.removeMessages(MSG_INCREATE_VOICE_COUNT);
                    mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                    break;
                case MSG_RESET_REPLY_VIEW:
                    cleanReplyView();
                    break;
                case MSG_SHOW_REPLY:
                    mReplyView.show();
                    break;
                case MSG_UPDATE_REPLY_INFO:
                    // arg1 carries the reply count sent by showReplyInfo.
                    mCommentNum.setText(String.valueOf(msg.arg1));
                    mCommentMenu.setVisible(true);
                    refreshMenu();
                    break;
                case MSG_SHOW_UC_MENU:
                    // arg1 is the badge count; onCreateOptionsMenu sets the badge's limit to 99.
                    mUCNum.setBadgeCount(msg.arg1);
                    mUCMenu.setVisible(true);
                    refreshMenu();
                    break;
                // The silent-share state and the post-delete state are exclusive: one shows the
                // share items and hides "more", the other does the reverse.
                case MSG_SHOW_SHARE_MENU:
                    mShareNotAuthorMenu.setVisible(true);
                    mShareAuthorMenu.setVisible(true);
                    mMoreMenu.setVisible(false);
                    refreshMenu();
                    break;
                case MSG_SHOW_DELETE_MENU:
                    mShareNotAuthorMenu.setVisible(false);
                    mShareAuthorMenu.setVisible(false);
                    mMoreMenu.setVisible(true);
                    refreshMenu();
                    break;
                case MSG_FINISH_ACTIVITY:
                    finish();
                    break;
                case MSG_SHOW_REPLY_COMMENT:
                    mReplyView.show();
                    mReplyView.showComment();
                    break;
                case MSG_SET_TITLE:
                    // obj is the title string posted by the bridge's setTitle.
                    if (msg.obj != null) {
                        String title = (String) msg.obj;
                        getSupportActionBar().setTitle(title);
                    }
                    break;
            }

        }
    };
    /**
     * Saves everything initData reads back: file paths, pending bridge requests as JSON strings,
     * the reply target, cached upload URLs, menu state, the request tag and the source. Keys here
     * must match those read in initData.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both files are set in initData on every path, so these calls rely on initData having
        // run.
        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());
        outState.putString("loginResponseMsg", mLoginResponseMsg == null ? null : mLoginResponseMsg.toJsonObject().toString());
        outState.putString("shareResponseMsg", mShareResponseMsg == null ? null : mShareResponseMsg.toJsonObject().toString());
        outState.putString("postResponseMsg", mPostResponseMsg == null ? null : mPostResponseMsg.toJsonObject().toString());
        outState.putString("chooseResponseMsg", mChooseResponseMsg != null ? mChooseResponseMsg.toJsonObject().toString() : null);
        outState.putString("replyPostId", mReplyPostId);
        outState.putString("replyTo", mReplyTo);
        outState.putString("replyUrl", mReplyUrl);
        outState.putSerializable("shareInfo", mShareInfo);
        outState.putSerializable("menuStatus", getMenuStatus());
        outState.putString("deletePostId", mDeletePostId);
        outState.putString("imageUrl", mUploadedImageUrl);
        outState.putString("audioUrl", mUploadedAudioUrl);
        // Keeping the tag lets a recreated page cancel requests started under it.
        outState.putString("requestTag", mRequestTag);
        outState.putBoolean("hasSetTitle", mHasSetTitle);
        outState.putString("source", mSource);
    }

    /**
     * Each menu reference stays null until onCreateOptionsMenu runs, so each is checked; a null
     * status does nothing.
     */
    private void restoreMenuStatus(MenuStatus menuStatus) {
        if (menuStatus != null) {
            if (mMoreMenu != null) {
                mMoreMenu.setVisible(menuStatus.moreMenuVisible);
            }
            if (mShareNotAuthorMenu != null) {
                mShareNotAuthorMenu.setVisible(menuStatus.shareNotAuthorMenuVisible);
            }
            if (mCommentMenu != null) {
                mCommentMenu.setVisible(menuStatus.commentMenuVisible);
            }
            if (mCommentNum != null) {
                mCommentNum.setText(menuStatus.commentNum);
            }
            if (mUCMenu != null) {
                mUCMenu.setVisible(menuStatus.ucMenuVisible);
            }
            if (mUCNum != null) {
                mUCNum.setBadgeCount(menuStatus.ucNum);
            }
        }
    }

    private MenuStatus mMenuState;
    /**
     * Stores a fresh snapshot, which onPrepareOptionsMenu applies through restoreMenuStatus.
     */
    private void refreshMenu() {
        mMenuState = getMenuStatus();
    }
    /**
     * Returns a MenuStatus with every field at its default: false, null and 0.
     */
    private MenuStatus getMenuStatus() {
        MenuStatus status = new MenuStatus();
        return status;
    }

    /**
     * Serializable so that it can travel in the saved-state Bundle.
     */
    static class MenuStatus implements Serializable {
        private static final long serialVersionUID = 3339669201373780938L;
        public boolean ucMenuVisible;
        public boolean shareNotAuthorMenuVisible;
        public boolean shareAuthorMenuVisible;
        public boolean commentMenuVisible;
        public boolean moreMenuVisible;
        public String commentNum;
        public int ucNum;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            mImageTemp = new File(savedInstanceState.getString("imageTemp"));
            mImageSave = new File(savedInstanceState.getString("imageSave"));
            // Gson returns null for a null string, so requests that were not pending stay null.
            mLoginResponseMsg = gson.fromJson(savedInstanceState.getString("loginResponseMsg"), com.youdao.jssdk.jsbridge.entity.Message.class);
            mShareResponseMsg = gson.fromJson(savedInstanceState.getString("shareResponseMsg"), com.youdao.jssdk.jsbridge.entity.Message.class);
            mPostResponseMsg = gson.fromJson(savedInstanceState.getString("postResponseMsg"), com.youdao.jssdk.jsbridge.entity.Message.class);
            mChooseResponseMsg = gson.fromJson(savedInstanceState.getString("chooseResponseMsg"), com.youdao.jssdk.jsbridge.entity.Message.class);
            mReplyPostId = savedInstanceState.getString("replyPostId");
            mReplyTo = savedInstanceState.getString("replyTo");
            mReplyUrl = savedInstanceState.getString("replyUrl");
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("shareInfo");
            mDeletePostId = savedInstanceState.getString("deletePostId");
            mUploadedImageUrl = savedInstanceState.getString("imageUrl");
            mUploadedAudioUrl = savedInstanceState.getString("audioUrl");
            // Replaces the tag built from toString(), so the recreated instance shares its tag
            // with the one that started any uploads.
            mRequestTag = savedInstanceState.getString("requestTag");
            mMenuState = (MenuStatus) savedInstanceState.getSerializable("menuStatus");
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }
            mHasSetTitle = savedInstanceState.getBoolean("hasSetTitle", false);
            mSource = savedInstanceState.getString("source");
        } else {
            mImageTemp = new File(PublishUtils.getExternalTempPath(this),
                    PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getSavePath(this),
                    PublishUtils.getRandomFileName());
            mSource = getIntent().getStringExtra("source");
        }
        restoreMenuStatus(mMenuState);
        mYdkmanager.setCommunitySource(mSource);
    }

    @TargetApi(11)
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_community_web, popup.getMenu());
        mShareAuthorMenu = popup.getMenu().findItem(R.id.share);
        mDeleteMenu = popup.getMenu().findItem(R.id.delete);
        if (showDelete) {
            mDeleteMenu.setVisible(true);
        }
        if (showShare) {
            mShareAuthorMenu.setVisible(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem == mShareAuthorMenu) {
                    share(mShareInfo);
                } else {
                    deletePost(mDeletePostId);
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_community_web, menu);
        mUCMenu = menu.findItem(R.id.uc);
        mShareNotAuthorMenu = menu.findItem(R.id.share_not_author);
        mShareAuthorMenu = menu.findItem(R.id.share);
        mCommentMenu = menu.findItem(R.id.comments_num);
        mMoreMenu = menu.findItem(R.id.more);

        View commentMenuActionView = MenuItemCompat.getActionView(mCommentMenu);
        mCommentNum = (TextView) commentMenuActionView.findViewById(R.id.comments_num_text);

        View ucMenuActionView = MenuItemCompat.getActionView(mUCMenu);
        mUCNum = (CommunityBadgeView) ucMenuActionView.findViewById(R.id.uc_num);
        mUCNum.setCountLimit(99);
        commentMenuActionView.setOnClickListener(this);
        ucMenuActionView.setOnClickListener(this);

        mUCMenu.setVisible(false);
        mShareAuthorMenu.setVisible(false);
        mShareNotAuthorMenu.setVisible(false);
        mShareAuthorMenu.setVisible(false);
        mCommentMenu.setVisible(false);
        mMoreMenu.setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The address item shows only in test mode, and the menu state is applied again each time
        // the menu is prepared.
        if (Configs.isTestMode) {
            menu.findItem(R.id.show_address).setVisible(true);
        } else {
            menu.findItem(R.id.show_address).setVisible(false);
        }
        restoreMenuStatus(mMenuState);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        int i = item.getItemId();
        // The toolbar's up button goes through onBackPressed, so the editor and any unsent content
        // are handled the same way as with the back key.
        if (i == android.R.id.home) {
            onBackPressed();

        } else if (i == R.id.show_address) {
            // consumed without further action

        } else if (i == R.id.comments_num) {
            mYdkmanager.gotoHotReplies();

        } else if (i == R.id.share_not_author) {
            share(mShareInfo);

        } else if (i == R.id.share) {
            share(mShareInfo);

        } else if (i == R.id.uc) {
            mYdkmanager.onUCAction();

        } else {
            // Delete is handled here and the base class still gets the item; unknown items return
            // the base class's result.
            if (i == R.id.delete) {
                deletePost(mDeletePostId);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Clicks from the comment and badge action views, matched by view id.
        int i = view.getId();
        if (i == R.id.comments_num) {
            mYdkmanager.gotoHotReplies();

        } else if (i == R.id.uc) {
            mYdkmanager.onUCAction();
        }
    }

    private long mStartTime;
    @Override
    protected void onResume() {
        super.onResume();
        CommunityLogUtil.startUse();

        // mStartTime pairs with onPause to time each stretch during which the page is visible.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page shrinks an expanded editor.
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        }
        CommunityLogUtil.endUse();
        String url = getWebView().getUrl();
        Stats.doCommunityStatistics(CommunityLogUtil.getLogStringByUrl(url), "community_exsit", mSource);
        // Time visible in ms since the last onResume, logged with the page's log string and
        // content id.
        long useTime = System.currentTimeMillis() - mStartTime;
        String useTimeLogString = CommunityLogUtil.getLogStringByUrl(url);
        String contentLogString = CommunityLogUtil.getContentUrl(url);
        Stats.doTimingCommunityStatistics(useTimeLogString, useTime, null, null, contentLogString, null, null, mSource);
    }

    @Override
    public void doReply() {
        // Ignored while a send is in flight, that is while mReplyTask is not null. The editor must
        // hold content, and the comment is trimmed before sending. The waiting dialog stays up
        // until onPostExecute.
        if (mReplyTask == null) {
            if (mReplyView.hasContent(true)) {
                mReplyTask = new ReplyTask(this, mReplyPostId, mReplyTo, mReplyView.getImage(),
                        mReplyView.getAudio(), mReplyView.getComment().trim());
                mReplyTask.execute();
                showWaitingDialog(getString(R.string.sending_reply));
            } else {
                Toast.makeText(this, R.string.provide_content_before_send, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {
        // The mask shows whenever the editor is not at status 1.
        mMaskView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reply target set by showReplyEditor; when mReplyUrl is not empty it replaces the default
     * endpoint in ReplyTask.
     */
    private String mReplyPostId;
    private String mReplyTo;
    private String mReplyUrl;

    /**
     * URLs of attachments already uploaded for the current draft. ReplyTask skips an upload whose
     * URL is set, and the image cancel, audio delete, clean and reset paths clear them.
     */
    private String mUploadedImageUrl;
    private String mUploadedAudioUrl;

    private Dialog mWaitingDialog;
    private PublishReplyView mReplyView;

    /**
     * Sends one reply in three steps: image upload, audio upload, then the content, stopping at
     * the first failure with a negative code. It holds the activity weakly, so a destroyed
     * activity makes it return null or skip its result.
     */
    static class ReplyTask extends AsyncTask<Void, Void, Integer> {
        private File localImagePath;
        private File localAudioPath;
        private String postId;
        private String replyTo;
        private String content;
        private WeakReference<CommunityAppActivity> activityReference;

        /**
         * Negative codes name failures and 0 is success. The content codes follow the server's
         * "error" field: 1 fail, 2 too frequent, 3 duplicate, 4 forbidden, 5 too many in one day.
         */
        private static final int AUDIO_UPLOAD_FAIL = -1;
        private static final int IMAGE_UPLOAD_FAIL = -2;
        private static final int CONTENT_UPLOAD_FAIL = -3;
        private static final int CONTENT_UPLOAD_TOO_FREQUENT = -4;
        private static final int CONTENT_UPLOAD_DUPLICATE = -5;
        private static final int CONTENT_UPLOAD_FORBIDDEN = -6;
        private static final Integer SUCCESS = 0;
        private static final int COMM_POST_TOO_MANY_ONE_DAY = -7;
        private static final int NETWORK_ERROR = -10;

        public ReplyTask(CommunityAppActivity activity, String postId, String replyTo, File localImagePath, File localAudioPath, String content) {
            this.postId = postId;
            this.replyTo = replyTo;
            this.localImagePath = localImagePath;
            this.localAudioPath = localAudioPath;
            this.content = content;
            activityReference = new WeakReference<CommunityAppActivity>(activity);
        }

        @Override
        public Integer doInBackground(Void... params) {
            if (activityReference.get() == null) {
                return null;
            }
            CommunityAppActivity activity = activityReference.get();
            // Skipped when an earlier attempt already uploaded the image, so a retry after a
            // content failure does not upload it again.
            if (localImagePath != null && TextUtils.isEmpty(activity.mUploadedImageUrl)) {
                try {
                    String imageUrl = UploadUtils.uploadImage(activity.getRequestQueue(),
                            localImagePath, activity.mRequestTag);
                    if (TextUtils.isEmpty(imageUrl)) {
                        return IMAGE_UPLOAD_FAIL;
                    }
                    activity.mUploadedImageUrl = imageUrl;
                } catch (Exception e) {
                    Log.w(TAG, "Upload image fail..., msg = " + e.toString());
                    // Volley errors arrive wrapped, and the cause tells a connection problem
                    // (NETWORK_ERROR) apart from other upload failures.
                    Throwable cause = e.getCause();
                    return cause instanceof NetworkError || cause instanceof NoConnectionError ?
                            NETWORK_ERROR : IMAGE_UPLOAD_FAIL;
                }
            }

            if (localAudioPath != null && TextUtils.isEmpty(activity.mUploadedAudioUrl)) {
                try {
                    String audioUrl = UploadUtils.uploadAudio(activity, activity.getRequestQueue(), localAudioPath);
                    if (TextUtils.isEmpty(audioUrl)) {
                        return AUDIO_UPLOAD_FAIL;
                    }
                    activity.mUploadedAudioUrl = audioUrl;
                } catch (Exception e) {
                    Log.w(TAG, "Upload audio fail..., msg = " + e.toString());
                    Throwable cause = e.getCause();
                    return cause instanceof NetworkError || cause instanceof NoConnectionError ?
                            NETWORK_ERROR : AUDIO_UPLOAD_FAIL;
                }
            }

            // The editor's current audio length goes into the data-length attribute.
            Map<String, String> finalContent = buildContent(postId, replyTo,
                    activity.mUploadedImageUrl, activity.mUploadedAudioUrl,
                    activity.mReplyView.getAudioLength(), content);
            try {
                String url;
                // A non-empty mReplyUrl replaces the default endpoint.
                if (TextUtils.isEmpty(activity.mReplyUrl)) {
                    url = "http://community.example/wenda/action/addreply";
                } else {
                    url = activity.mReplyUrl;
                }
                // A body {"error":2} returns CONTENT_UPLOAD_TOO_FREQUENT. A body without the key
                // defaults to -1, which, like any other unknown code, a null body or bad JSON,
                // falls through to CONTENT_UPLOAD_FAIL.
                String response = UploadUtils.uploadContent(activity.getRequestQueue(), url, finalContent, activity.mRequestTag);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int error = jsonObject.optInt("error", -1);
                        if (error == 0) {
                            // On success the page gets the new reply id, and the local image and
                            // audio files are deleted.
                            activity.mYdkmanager.onReply(jsonObject.optString("id"));
                            if (localImagePath != null) {
                                localImagePath.delete();
                            }
                            if (localAudioPath != null) {
                                localAudioPath.delete();
                            }
                            return SUCCESS;
                        } else if (error == 1) {
                            return CONTENT_UPLOAD_FAIL;
                        } else if (error == 2) {
                            return CONTENT_UPLOAD_TOO_FREQUENT;
                        } else if (error == 3) {
                            return CONTENT_UPLOAD_DUPLICATE;
                        } else if (error == 4) {
                            return CONTENT_UPLOAD_FORBIDDEN;
                        } else if (error == 5) {
                            return COMM_POST_TOO_MANY_ONE_DAY;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return CONTENT_UPLOAD_FAIL;
            } catch (Exception e) {
                Log.w(TAG, "Upload content fail..., msg = " + e.toString());
                Throwable cause = e.getCause();
                return cause instanceof NetworkError || cause instanceof NoConnectionError ?
                        NETWORK_ERROR : CONTENT_UPLOAD_FAIL;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (activityReference.get() == null) {
                return;
            }
            CommunityAppActivity activity = activityReference.get();
            // null is checked first because the comparisons below unbox result.
            if (result == null) {
                Toast.makeText(activity, activity.getString(R.string.comm_reply_failure), Toast.LENGTH_SHORT).show();
            } else if (result == NETWORK_ERROR) {
                Toast.makeText(activity, activity.getString(R.string.comm_network_error), Toast.LENGTH_SHORT).show();
            } else if (result == AUDIO_UPLOAD_FAIL) {
                Toast.makeText(activity, activity.getString(R.string.comm_upload_audio_failure), Toast.LENGTH_SHORT).show();
            } else if (result == IMAGE_UPLOAD_FAIL) {
                Toast.makeText(activity, activity.getString(R.string.comm_upload_img_failure), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_FAIL) {
                Toast.makeText(activity, activity.getString(R.string.comm_reply_failure), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_TOO_FREQUENT) {
                Toast.makeText(activity, activity.getString(R.string.comm_reply_frequent), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_DUPLICATE) {
                Toast.makeText(activity, activity.getString(R.string.comm_duplicate), Toast.LENGTH_SHORT).show();
            } else if (result == CONTENT_UPLOAD_FORBIDDEN) {
                Toast.makeText(activity, activity.getString(R.string.comm_forbidden), Toast.LENGTH_SHORT).show();
            } else if (result == COMM_POST_TOO_MANY_ONE_DAY) {
                Toast.makeText(activity, activity.getString(R.string.comm_post_too_many_one_day), Toast.LENGTH_SHORT).show();
            } else {
                // Only SUCCESS reaches here. An empty reply target is reported as "0", as in
                // buildContent; the reply is then logged with its style, referer and audio length,
                // and the editor is reset.
                replyTo = TextUtils.isEmpty(replyTo) ? "0" : replyTo;
                activity.mYdkmanager.onReply(replyTo);
                Toast.makeText(activity, R.string.reply_success, Toast.LENGTH_SHORT).show();
                String referer = activity.getWebView().getUrl();
                String channelInfo = activity.mSource;
                Stats.doCommunityStatistics("new_post", "comm_post_reply",
                        CommunityLogUtil.getPostStyle(localImagePath, localAudioPath, content),
                        referer,
                        replyTo,
                        String.valueOf(activity.mReplyView.getAudioLength()),
                        channelInfo);
                activity.resetReplyView();

            }
            // Runs for every outcome: clears the in-flight guard so doReply can send again, and
            // closes the waiting dialog.
            activity.mReplyTask = null;
            activity.dismissWaitingDialog();
        }

        @Override
        public void onCancelled() {
            if (activityReference.get() == null) {
                return;
            }
            // Clears the in-flight guard so that doReply can start a new send.
            activityReference.get().mReplyTask = null;
            super.onCancelled();
        }

        /**
         * Converts newlines to <br/> and appends tags for the uploaded media. Example: content
         * "hi\nyo", image "u" and no audio give "hi<br/>yo<br/><img src=\"u\"/>"; an audio "a" of
         * length 7 would add <br/><audio src="a" data-length="7"/>. An empty replyTo is sent as
         * "0".
         */
        private HashMap<String, String> buildContent(String postId, String replyTo,
                                                           String imageUrl, String audioUrl,
                                                           long audioLength, String content) {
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
            result.put("content", builder.toString());
            result.put("postId", postId);
            if (!TextUtils.isEmpty(replyTo)) {
                result.put("replyTo", replyTo);
            } else {
                result.put("replyTo", "0");
            }
            return result;
        }
    }

    ReplyTask mReplyTask = null;
    private com.youdao.jssdk.jsbridge.entity.Message mChooseResponseMsg;

    /**
     * Not cancelable, so the user waits for the send or upload to finish; the message text is
     * placed into the custom layout after show().
     */
    private void showWaitingDialog(String message) {
        mWaitingDialog = new AlertDialog.Builder(this)
                .setCancelable(false).show();
        mWaitingDialog.setContentView(R.layout.dialog_waiting);
        ((TextView) mWaitingDialog.findViewById(R.id.text_view_message)).setText(message);
    }

    private void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }
    /**
     * Clears the cached upload URLs and the editor content; resetReplyView also drops the reply
     * target and shrinks the editor.
     */
    private void cleanReplyView() {
        mUploadedAudioUrl = null;
        mUploadedImageUrl = null;
        mReplyView.clean();
    }

    /**
     * Posts the count so that the comment item is updated on the main thread.
     */
    private void showReplyInfo(int replyNum) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_REPLY_INFO;
        msg.arg1 = replyNum;
        mHandler.sendMessage(msg);
    }

    private void resetReplyView() {
        mUploadedAudioUrl = null;
        mUploadedImageUrl = null;
        mReplyTo = null;
        mReplyView.clean();
        mReplyView.minimize();

    }

    @Override
    public void onPhotoTake() {
        // The camera writes into mImageTemp, and the result comes back as REQUEST_CAMARA.
        PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // Dropping the image also drops its uploaded URL, so a later send does not attach the old
        // image.
        mUploadedImageUrl = null;
        mReplyView.setImage(null);
    }

    @Override
    public void onAudioDelete() {
        // Dropping the URL makes the next send upload the new recording, if there is one.
        mUploadedAudioUrl = null;
    }

    @Override
    public void onRecordStart() {
        // Recording or previewing the editor's own audio first stops any voice the page is
        // playing.
        stopVoice();
    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onAudioPlay() {
        stopVoice();
    }

    @Override
    public void onAudioStop() {

    }

    private boolean mHasSetTitle = false;

    /**
     * Keeps each distinct URL in its own activity, and shows the page title unless the bridge has
     * set one.
     */
    class CommunityWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // A title set through the bridge takes priority over page titles until a load of the
            // same URL clears mHasSetTitle.
            if (!TextUtils.isEmpty(title) && !mHasSetTitle) {
                getSupportActionBar().setTitle(title);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean shouldOveride = false;
            // Any URL other than this page's own opens in a new community activity and the load
            // here is cancelled; the page's own URL loads in place and clears the bridge title.
            if (url != null && !url.equals(mWebOptions.url)) {
                WebFactory.startCommunity(CommunityAppActivity.this, url, mSource);
                shouldOveride = true;
            } else {
                mHasSetTitle = false;
                shouldOveride = super.shouldOverrideUrlLoading(view, url);
            }
            return shouldOveride;
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Shows the page's alert natively. The dialog cannot be cancelled and has only an OK
            // button, so the page waits until the user taps OK, which confirms the result.
            new AlertDialog.Builder(CommunityAppActivity.this)
                    .setTitle("javaScript dialog")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title) && !mHasSetTitle) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Receives the page's bridge calls. Calls that need an answer store their message for later,
     * and view changes go through mHandler.
     */
    class CommunityHandlerCallback extends BigbangHandlerCallback {

        public CommunityHandlerCallback(Context context, AjaxRequest ajaxRequest) {
            // Images fetched for the bridge use the shared downloader held by CommunityManager;
            // the context argument is not used.
            super(new FetchImageImpl(CommunityManager.okHttpDownloader), ajaxRequest);
        }

        @Override
        public boolean playVoice(com.youdao.jssdk.jsbridge.entity.Message message, String content) {
            CommunityAppActivity.this.playVoice(content);
            return true;
        }

        @Override
        public boolean stopVoice(com.youdao.jssdk.jsbridge.entity.Message message, String content) {
            CommunityAppActivity.this.stopVoice();
            return true;
        }

        @Override
        public void login(com.youdao.jssdk.jsbridge.entity.Message msg) {
            // Stored so that the login result can be answered to this request.
            mLoginResponseMsg = msg;
            CommunityUser.userInterface.goLogin();
        }

        @Override
        public void share(com.youdao.jssdk.jsbridge.entity.Message message, ShareInfo info) {
            CommunityAppActivity.this.share(message, info);
        }

        @Override
        public void postEditor(com.youdao.jssdk.jsbridge.entity.Message message, String id, String title) {
            mPostResponseMsg = message;
            // Opens the post editor; its RESULT_OK returns the new post id, which is answered
            // through mPostResponseMsg.
            CommunityPostActivity.callMeForResult(CommunityAppActivity.this, id, title, mSource, REQUEST_POST);
        }

        @Override
        public void showReplyInfo(int replySize) {
            CommunityAppActivity.this.showReplyInfo(replySize);
        }

        @Override
        public void showReplyEditor(com.youdao.jssdk.jsbridge.entity.Message message, boolean showDirectly, String postId, String postTo) {
            CommunityAppActivity.this.showReplyEditor(showDirectly, postId, postTo);
        }

        @Override
        public void showPostDelete(String postId) {
            // The menu switch is posted, while the id is set directly; the id is read only when
            // delete is picked later.
            CommunityAppActivity.this.mHandler.sendEmptyMessage(MSG_SHOW_DELETE_MENU);
            CommunityAppActivity.this.mDeletePostId = postId;
        }

        @Override
        public void setTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                // Set at once, before the title is posted, so that page title callbacks stop
                // overriding it.
                CommunityAppActivity.this.mHasSetTitle = true;
                android.os.Message message = CommunityAppActivity.this.mHandler.obtainMessage(MSG_SET_TITLE, title);
                CommunityAppActivity.this.mHandler.sendMessage(message);
            }
        }

        @Override
        public boolean previewImage(ImageInfo imageInfo) {
            showImageDetailPager(imageInfo);
            return true;
        }

        @Override
        public void chooseImage(com.youdao.jssdk.jsbridge.entity.Message message) {
            // Answered after the crop finishes, in onActivityResult.
            mChooseResponseMsg = message;
            createSelectPhotoDialog().show();
        }

        @Override
        public boolean startRecord() {
            // Returns false when the recorder cannot start; a finished recording's file path is
            // sent to the page.
            boolean isSuccess = true;
            try {
                AudioRecordManager.getInstance().start(new AudioRecordManager.RecorderListener() {
                    @Override
                    public void onRecordFinish(final String filePath) {
                        mYdkmanager.onVoiceRecordEnd(filePath);
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "Start record error " + e);
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        public boolean stopRecord() {
            AudioRecordManager.getInstance().stop();
            return true;
        }

        @Override
        public void uploadImage(final com.youdao.jssdk.jsbridge.entity.Message message, final String path, int fromContent) {
            // Only paths produced by this page's crop flow may be uploaded; anything else is
            // answered at once with an empty URL.
            if (TextUtils.isEmpty(path) || !mChosenImagePaths.contains(path)) {
                Toast.makeText(CommunityAppActivity.this, CommunityAppActivity.this.getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                mYdkmanager.responseUploadImage(message, "");
                return;
            }
            // the upload server answers a successful upload with a 302 redirect to the image,
            // which arrives here as an error because redirects are not followed
            SimpleMultiPartRequest r = new SimpleMultiPartRequest("http://images.example/upload", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // A 2xx response counts as a failure here, because only a 302 carries the
                    // image URL.
                    dismissWaitingDialog();
                    Toast.makeText(CommunityAppActivity.this, CommunityAppActivity.this.getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                    mYdkmanager.responseUploadImage(message, "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError != null && volleyError.networkResponse != null) {
                        if (volleyError.networkResponse.statusCode == 302) {
                            // The Location header becomes the URL answered to the page.
                            String url = volleyError.networkResponse.headers.get("Location");
                            dismissWaitingDialog();
                            Toast.makeText(CommunityAppActivity.this, CommunityAppActivity.this.getString(R.string.personal_upload_icon_success), Toast.LENGTH_SHORT).show();
                            mYdkmanager.responseUploadImage(message, url);
                        } else {
                            dismissWaitingDialog();
                            Toast.makeText(CommunityAppActivity.this, CommunityAppActivity.this.getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                            mYdkmanager.responseUploadImage(message, "");
                        }
                    } else {
                        dismissWaitingDialog();
                        Toast.makeText(CommunityAppActivity.this, CommunityAppActivity.this.getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                        mYdkmanager.responseUploadImage(message, "");
                    }
                }
            });
            // Two form fields, plus the file part named after the file.
            r.addMultipartParam("method", "text/plain", "uploadImage");
            r.addMultipartParam("product", "text/plain", "bigbang");
            r.addFile(new File(path).getName(), path);
            CommunityAppActivity.this.getRequestQueue().add(r);
            // The dialog opens after the request is queued and is closed by whichever listener
            // runs.
            showWaitingDialog(CommunityAppActivity.this.getString(R.string.uploading_head_image));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an actual change of orientation is reported, not other configuration changes.
        if (newConfig.orientation != mOrientation) {
            mYdkmanager.onOrientationChange();
            mOrientation = newConfig.orientation;
        }
    }

    public void onGoClick(View view) {
        // Debug bar action: opens the typed URL in a new community page.
        String url = urlText.getText().toString();
        WebFactory.startCommunity(CommunityAppActivity.this, url, mSource);
    }

    /**
     * Confirm hides the keyboard and finishes the activity, discarding the draft; cancel only
     * closes the dialog.
     */
    private Dialog showCancelDialog() {
        View editWrapper = LayoutInflater.from(this).inflate(
                R.layout.community_dialog_posts_cancel_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = (TextView) editWrapper.findViewById(R.id.title);
        TextView msg = (TextView) editWrapper.findViewById(R.id.msg);
        title.setText(getString(R.string.community_post_edit_drop_title));
        msg.setText(getString(R.string.community_post_edit_drop_tips));
        builder.setView(editWrapper);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PublishUtils.hideSoftInputMethod(
                                CommunityAppActivity.this, getWindow()
                                        .getDecorView());
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        return dialog;
    }
}

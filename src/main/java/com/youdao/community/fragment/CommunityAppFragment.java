/*
 * Hosts a community web page in a WebView and carries out the page's native requests: voice
 * playback and recording, picking and cropping images, uploading, sharing, posting, login,
 * deleting a post and replying. Page calls arrive through the inner CommunityHandlerCallback,
 * which stores the bridge Message to answer and then launches an activity, dialog or network
 * request. Results come back through onActivityResult, Volley listeners or player callbacks, and
 * go out to the page through the inherited mYdkmanager. UI changes from callbacks are posted to
 * mHandler. ReplyTask uploads an image, then audio, then the reply text off the main thread, and
 * pending state survives recreation through onSaveInstanceState and initData.
 */
package com.youdao.community.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.activity.CommunityPostActivity;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.community.common.Configs;
import com.youdao.community.request.FileNeedLoginRequest;
import com.youdao.community.request.SimpleMultiPartRequest;
import com.youdao.community.request.StringNeedLoginRequest;
import com.youdao.community.resourcemanager.ResourceManager;
import com.youdao.community.tools.AudioRecordManager;
import com.youdao.community.tools.UploadUtils;
import com.youdao.community.user.CommunityUser;
import com.youdao.community.util.ShareSDKManager;
import com.youdao.community.view.CommunityBadgeView;
import com.youdao.community.webapp.WebAppBaseFragment;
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
 * 社区化App
 */
public class CommunityAppFragment extends WebAppBaseFragment implements
        AACPlayerCallback, IReplyListener, IImageSelectorActionListener, IAudioRecorderActionListener, IAudioPlayerActionListener, View.OnClickListener {

    /**
     * Log tag shared by the fragment and the static ReplyTask.
     */
    private static final String TAG = "CommunityAppActivity";

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. They share one
     * switch with REQUEST_CODE_TAKE_PICTURE and REQUEST_CODE_CROP_IMAGE declared further down, so
     * every code must stay distinct.
     */
    private static final int REQUEST_LOGIN = 2;
    private static final int REQUEST_POST = 3;
    protected static final int REQUEST_CAMARA = 4;
    protected static final int REQUEST_GALLERY = 5;
    protected static final int REQUEST_CROP = 6;

    /**
     * Message codes for mHandler. START and INCREATE work as a pair: START resets the clock and
     * falls into the same tick logic that INCREATE repeats each second.
     */
    private static final int MSG_START_VOICE_COUNT = 1;
    private static final int MSG_INCREATE_VOICE_COUNT = 2;
    private static final int MSG_STOP_VOICE_COUNT = 3;
    private static final int MSG_SHOW_REPLY = 4;
    private static final int MSG_UPDATE_REPLY_INFO = 5;
    private static final int MSG_SHOW_UC_MENU = 6;
    private static final int MSG_SHOW_SHARE_MENU = 7;
    private static final int MSG_SHOW_DELETE_MENU = 8;
    private static final int MSG_FINISH_ACTIVITY = 9;
    private static final int MSG_SHOW_REPLY_COMMENT = 10;
    private static final int MSG_SET_TITLE = 11;

    /**
     * Debug URL bar, made visible only when Configs.isTestMode is set. onGoClick reads urlText.
     */
    private LinearLayout debugLayout;
    private EditText urlText;

    private View mMaskView;
    private WebView mWebView;
    private AppCompatActivity mActivity;
    private Context mContext;
    private MenuItem mUCMenu;
    private CommunityBadgeView mUCNum;
    private MenuItem mShareNotAuthorMenu;
    private MenuItem mShareAuthorMenu;
    private MenuItem mCommentMenu;
    private TextView mCommentNum;
    private MenuItem mMoreMenu;
    private MenuItem mDeleteMenu;
    private Toolbar toolbar;
    /**
     * Read only by showPopup to decide whether the popup's delete and share items appear.
     */
    private boolean showDelete = false;
    private boolean showShare = false;

    /**
     * Bridge messages waiting for a native result, one per kind of request. Each is stored when
     * the page asks and is handed back to mYdkmanager once the result exists. They are saved as
     * JSON in onSaveInstanceState and parsed with Gson in initData, so an answer can still reach
     * the page after the activity is recreated.
     */
    private com.youdao.jssdk.jsbridge.entity.Message mLoginResponseMsg;
    private com.youdao.jssdk.jsbridge.entity.Message mShareResponseMsg;
    private com.youdao.jssdk.jsbridge.entity.Message mPostResponseMsg;
    private com.youdao.jssdk.jsbridge.entity.Message mChooseResponseMsg;

    /**
     * For replying
     */
    private String mReplyPostId;
    /**
     * mReplyUrl is the endpoint ReplyTask posts to. When it is empty the task falls back to the
     * fixed addreply URL.
     */
    private String mReplyTo;
    private String mReplyUrl;

    /**
     * 缓存下当前页面的分享信息
     */
    private ShareInfo mShareInfo;
    /**
     * Set by the bridge's showPostDelete and consumed by deletePost when the delete item is
     * chosen.
     */
    private String mDeletePostId;

    /**
     * Tag for general requests, so onDestroy can cancel them together. It is restored from saved
     * state, so a recreated fragment keeps the same tag string.
     */
    private String mRequestTag = toString();
    /**
     * Separate tag for audio downloads, so playVoice can cancel only the previous voice download
     * without touching replies or uploads.
     */
    private String mVoiceRuestTag = "community_voice_request_" + toString();

    /**
     * Static, so every instance shares one queue. getRequestQueue creates it lazily.
     */
    private static RequestQueue mRequestQueue;

    private PublishReplyView mReplyView;

    /**
     * Non-null while a reply is being sent. doReply ignores further taps until onPostExecute or
     * onCancelled clears it.
     */
    ReplyTask mReplyTask = null;
    private Dialog mWaitingDialog;

    /**
     * Results of earlier uploads. ReplyTask skips an upload whose URL is already set, so a retry
     * after a failed content post does not upload the media again. resetReplyView, onImageCancel
     * and onAudioDelete clear them.
     */
    private String mUploadedImageUrl;
    private String mUploadedAudioUrl;

    private MenuStatus mMenuState;

    /**
     * mPlayer is created and stopped under mPlayerLock. mVoiceLocalId holds the voice URL that the
     * progress and end callbacks report to the page.
     */
    private AACPlayer mPlayer;
    private String mVoiceLocalId;

    /**
     * mImageTemp receives the camera shot and mImageSave receives the cropped image for the reply
     * view. initData creates both with random names, and their paths are kept across recreation.
     */
    protected File mImageTemp;
    protected File mImageSave;

    /**
     * Source label passed to the page and to statistics. initData sets it to "from_cet_main" when
     * setmSource was not called first.
     */
    private String mSource;

    /**
     * Last orientation seen. onConfigurationChanged notifies the page only when a new
     * configuration differs from it.
     */
    private int mOrientation = 1;

    private View rootView;

    /**
     * Source strings a caller may pass to setmSource.
     */
    public static class Source {
        public static final String FROM_BIGBANG_MAIN = "from_bigbang_main";
        public static final String FROM_BIGBANG_PUSH = "from_bigbang_push";
        public static final String FROM_BIGBANG_MINE = "from_bigbang_mine";
    }

    /**
     * Click handler for the custom action views of the comment-count and UC menu items, registered
     * in onCreateOptionsMenu. It runs the same actions as onOptionsItemSelected.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.comments_num) {
            mYdkmanager.gotoHotReplies();
        } else if (viewId == R.id.uc) {
            mYdkmanager.onUCAction();
        }
    }

    /**
     * Inflates the layout only once and caches it in rootView, so a repeated call reuses the same
     * views. It also sets the default page to the local channel detail file, makes the toolbar the
     * action bar, and connects the reply view's listeners to this fragment.
     */
    @Override
    protected View initViews() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_community_web, null);
        }
        String url = String.format(
                "file://%s/wenda/channel_detail.html?id=%s",
                ResourceManager.getInstance().getResourceDir(), "35");
        mWebOptions = new WebFactory.Options(url);
        mActivity = (AppCompatActivity) getActivity();
        mContext = getActivity();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        debugLayout = (LinearLayout) rootView.findViewById(R.id.lv_debug);
        urlText = (EditText) rootView.findViewById(R.id.edit_url);
        mReplyView = (PublishReplyView) rootView.findViewById(R.id.reply_view);
        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        mMaskView = rootView.findViewById(R.id.mask_view);
        setHasOptionsMenu(true);
        mActivity.setSupportActionBar(toolbar);
        // Any touch-down on the page collapses the reply editor. The listener returns false, so
        // the WebView still receives and handles the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mReplyView.minimize();
                }
                return false;
            }
        });
        // In test mode the page is always reloaded without cache and the debug URL bar is shown.
        if (Configs.isTestMode) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            debugLayout.setVisibility(View.VISIBLE);
        }
        mReplyView.setReplyListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);
        mReplyView.setImageSelectorActionListener(this);
        return rootView;
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    /**
     * Each call builds a new callback whose ajax requests run on the shared Volley queue. It reads
     * mContext, so it only works after initViews has set that field.
     */
    @Override
    protected HandlerCallback getCallback() {
        return new CommunityHandlerCallback(mContext, new VolleyAjaxRequest(
                mContext, getRequestQueue()));
    }

    /**
     * Installs the navigation and chrome clients defined below and turns off caching for every
     * page, not only in test mode.
     */
    @Override
    protected void initWebView() {
        mWebView.setWebViewClient(new CommunityWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected boolean initWebSettings() {
        return false;
    }

    /**
     * Builds the image-choice dialog for the page's chooseImage request. "Select" opens the
     * cropper with no input path. "Take" launches the camera, whose result is then cropped. Both
     * results end at REQUEST_CODE_CROP_IMAGE in onActivityResult, and each button dismisses the
     * dialog after starting its action.
     */
    private Dialog createSelectPhotoDialog() {
        View editWrapper = LayoutInflater.from(mContext).inflate(
                R.layout.community_dialog_photo_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(editWrapper);
        final Dialog dialog = builder.create();
        editWrapper.findViewById(R.id.select_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startCropImage(null);
                        dialog.dismiss();
                    }
                });
        editWrapper.findViewById(R.id.take_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePicture();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Codes for the page-driven image flow. They sit outside the 2 to 6 range used by the reply
     * editor's flow.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x20;
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private File mChooseImageFile;

    /**
     * Captures a photo into a fixed file on external storage and remembers it in mChooseImageFile
     * for cropping when the result arrives. Without mounted storage it shows a toast but still
     * starts the camera, with a null EXTRA_OUTPUT. A missing camera app is only logged.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri imageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mChooseImageFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                imageCaptureUri = Uri.fromFile(mChooseImageFile);
            }
            else {
                Toast.makeText(mContext, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    private static final int REQUEST_CODE_CROP_IMAGE = 0x30;

    /**
     * Opens the cropper with a square 1:1 aspect and scaling on. imagePath may be null, as
     * createSelectPhotoDialog passes.
     */
    private void startCropImage(String imagePath) {
        CropActivity.Builder builder = new CropActivity.Builder();
        builder.setInput(imagePath);
        builder.setScale(true);
        builder.setAspect(1, 1);
        builder.startCrop(getActivity(), REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Opens the full-screen image pager at the current URL, passing the whole URL list for paging,
     * with a fade transition.
     */
    private void showImageDetailPager(ImageInfo imageInfo) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("currentUrl", imageInfo.getCurrent());
        intent.putStringArrayListExtra("urls", imageInfo.getUrls());
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    private long mStartTime;

    /**
     * Stores the reply target first so doReply and saved state can read it, then posts the view
     * change to mHandler. A silent request only opens the editor. Otherwise the editor also opens
     * its comment input.
     */
    private void showReplyEditor(boolean isSilence, String postId, String respondTo) {
        mReplyPostId = postId;
        mReplyTo = respondTo;

        if (isSilence) {
            mHandler.sendEmptyMessage(MSG_SHOW_REPLY);
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_REPLY_COMMENT);
        }
    }

    /**
     * mVoiceDuration is the fixed total in milliseconds reported with each progress tick.
     * mPlayerLock keeps the download callback and the stop paths from changing mPlayer at the same
     * time.
     */
    private long mVoiceStartTime = 0;
    private float mVoiceDuration = 1000f * 1000f;
    private Lock mPlayerLock = new ReentrantLock();

    /**
     * Stops any playing voice and the reply view's own audio, then downloads the file with a
     * login-aware request. Playback starts in the response callback. A network error tells the
     * page that playback ended and shows a toast.
     */
    private void playVoice(final String voice) {
        stopVoice();
        mReplyView.stopVoicePlaying();
        FileNeedLoginRequest audioRequest = new FileNeedLoginRequest(mContext, Request.Method.GET, voice, new Response.Listener<File>() {
            @Override
            public void onResponse(File file) {
                // tryLock does not wait. If another path holds the lock, this download is dropped
                // and nothing plays. A failing player construction clears mPlayer and reports the
                // end to the page.
                if (mPlayerLock.tryLock()) {
                    try {
                        stopVoiceWithoutLock();
                        AACPlayerConfig aacPlayerConfig = new AACPlayerConfig(
                                file.getAbsolutePath(), false);
                        aacPlayerConfig.setPlayerCallback(CommunityAppFragment.this);
                        mPlayer = new AACPlayer(aacPlayerConfig);
                        mVoiceLocalId = voice;
                        mPlayer.start();
                    } catch (Exception e) {
                        mPlayer = null;
                        mYdkmanager.onVoicePlayEnd(voice);
                        Toast.makeText(mContext, R.string.community_play_voice_error, Toast.LENGTH_LONG).show();
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mYdkmanager.onVoicePlayEnd(voice);
                mPlayer = null;
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
        // Cancelling by the voice tag before adding means only the most recent playVoice request
        // can still deliver a file.
        getRequestQueue().cancelAll(mVoiceRuestTag);
        audioRequest.setTag(mVoiceRuestTag);
        getRequestQueue().add(audioRequest);

    }

    /**
     * Creates the shared queue on first use. Its HurlStack does not follow redirects, so a 302
     * reaches Volley as an error response with its headers intact. uploadImage reads the image URL
     * from that response's Location header.
     */
    protected synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    connection.setInstanceFollowRedirects(false);
                    return connection;
                }
            });
        }
        return mRequestQueue;
    }

    /**
     * Non-blocking stop. When the lock is busy, for example while a download callback is starting
     * a player, the call does nothing.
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
     * The caller must hold mPlayerLock. It stops and drops the player and reports the end for
     * mVoiceLocalId. With no player it does nothing, so no end event is sent.
     */
    private void stopVoiceWithoutLock() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
            mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
        }
    }

    /**
     * Both branches store msg so responseShare can answer the page later. A silent share caches
     * the info and only reveals the share menu items, and sharing waits for the user to pick one.
     * Otherwise the share panel opens at once.
     */
    private void share(final com.youdao.jssdk.jsbridge.entity.Message msg, final ShareInfo shareInfo) {
        if (shareInfo.isSilence()) {
            mShareResponseMsg = msg;
            mShareInfo = shareInfo;
            mHandler.sendEmptyMessage(MSG_SHOW_SHARE_MENU);
        } else {
            mShareResponseMsg = msg;
            share(shareInfo);
        }
    }

    /**
     * Shows the platform chooser. On a pick, it sends the page content to that platform, answers
     * the page with a method label and logs a share event for the current URL.
     */
    private void share(final ShareInfo shareInfo) {

        ShareSDKManager.getInstance(mActivity).shareWebPage(new OnSharePlatformListener() {
            @Override
            public void onSharePlatformClick(int platform) {
                ShareSDKManager.getInstance(mActivity).shareMessage(platform,
                        shareInfo.getTitle(), shareInfo.getDesc(),
                        shareInfo.getImgUrl(), shareInfo.getLink());
                // Maps the platform index to the label sent to the page and to statistics. An
                // index outside 0 to 7 leaves the label null, and it is still reported.
                String method = null;
                switch (platform) {
                    case 0:
                        method = "yixin_moments";
                        break;
                    case 1:
                        method = "yixin";
                        break;
                    case 2:
                        method = "wechat";
                        break;
                    case 3:
                        method = "wechat_moments";
                        break;
                    case 4:
                        method = "weibo";
                        break;
                    case 5:
                        method = "qq";
                        break;
                    case 6:
                        method = "qzone";
                        break;
                    case 7:
                        method = "system";
                        break;
                    default:
                        break;
                }
                mYdkmanager.responseShare(mShareResponseMsg, method);
                final String webUrl = getWebView().getUrl();
                Stats.doCommunityStatistics(
                        CommunityLogUtil.getLogStringByUrl(webUrl),
                        "comm_post_share", webUrl,
                        method, null, mSource);
            }
        });
    }

    /**
     * Unlike stopVoice, this waits up to 500 ms for the lock, so playback is still stopped when a
     * download callback briefly holds it. If the wait is interrupted, the trace is printed and the
     * player is left as it is.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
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
     * Posts a delete for a non-empty id and ignores an empty or null one. The response is JSON,
     * and only "error" equal to 0 counts as success.
     */
    private void deletePost(String postId) {
        if (!TextUtils.isEmpty(postId)) {
            StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.POST,
                    "http://community.example/wenda/action/delete/post?id="
                            + postId, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing "error" key defaults to 1 and is treated as failure. A
                            // parse error also falls through to the failure toast, while a null
                            // response shows nothing.
                            int errorCode = json.optInt("error", 1);
                            if (errorCode == 0) {
                                Toast.makeText(mContext,
                                        R.string.delete_success, Toast.LENGTH_SHORT)
                                        .show();
                                // Finishes the activity after 1000 ms rather than at once, so the
                                // success toast appears before the screen closes.
                                mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 1000);
                                return;
                            }
                        } catch (JSONException e) {
                            Log.w(TAG,
                                    "Delete post response string format error!");
                        }
                        Toast.makeText(mContext,
                                R.string.delete_failed, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            });
            request.setTag(mRequestTag);
            getRequestQueue().add(request);
        }
    }

    /**
     * Login results are handled whatever the result code. Every other request code is acted on
     * only with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success needs both RESULT_OK and a logged-in user. The page is then answered with avatar
        // and nickname and reloaded. In any other case it is answered with login false, so a
        // waiting login call always gets a reply when a message is pending.
        if (REQUEST_LOGIN == requestCode) {
            UserInfo loginInfo = new UserInfo();
            if (resultCode == Activity.RESULT_OK && CommunityUser.isLogin()) {
                loginInfo.setLogin(true);
                loginInfo.setUserAvatar(CommunityUser.getImageUrl());
                loginInfo.setUserName(CommunityUser.getNickName());
                if (mLoginResponseMsg != null) {
                    mYdkmanager.responseLogin(mLoginResponseMsg, loginInfo);
                }
                getWebView().reload();
            } else {
                loginInfo.setLogin(false);
                if (mLoginResponseMsg != null) {
                    mYdkmanager.responseLogin(mLoginResponseMsg, loginInfo);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_POST:
                    if (Activity.RESULT_OK == resultCode && data != null) {
                        mYdkmanager.responsePost(mPostResponseMsg, data.getStringExtra("post_id"));
                    }
                    break;
                // Reply-editor photo path: the camera writes mImageTemp, then PublishUtils crops
                // it into mImageSave with REQUEST_CROP. REQUEST_CROP then puts mImageSave into the
                // reply view.
                case REQUEST_CAMARA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        PublishUtils.cropImage(mActivity, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    } else {
                        Toast.makeText(mActivity, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Gallery path: the picked content URI is cropped into mImageSave. A result
                // without a URI is ignored.
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        PublishUtils.cropImage(mActivity, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    mReplyView.setImage(mImageSave);
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    if (mChooseImageFile != null) {
                        startCropImage(mChooseImageFile.getAbsolutePath());
                    }
                    break;
                // Page-driven path: an empty crop output still sends an empty list, so the page's
                // chooseImage call always gets an answer.
                case REQUEST_CODE_CROP_IMAGE:
                    String imagePath = data.getStringExtra("output_path");
                    if (mChooseResponseMsg != null) {
                        ArrayList<String> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(imagePath)) {
                            list.add(imagePath);
                        }
                        mYdkmanager.responseChooseImage(mChooseResponseMsg, list);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports elapsed milliseconds as progress against the fixed mVoiceDuration total.
     */
    private void notifyVoiceProgress(float progress) {
        mYdkmanager.onVoicePlayProgress(mVoiceLocalId, mVoiceDuration, progress);
    }

    /**
     * Player callbacks only post messages, so counting and page notification run in mHandler's
     * handleMessage.
     */
    @Override
    public void playerStarted() {
        mHandler.sendEmptyMessage(MSG_START_VOICE_COUNT);
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs,
                                    int audioBufferCapacityMs) {
    }

    @Override
    public void playerStopped(int perf) {
        mHandler.sendEmptyMessage(MSG_STOP_VOICE_COUNT);
    }

    @Override
    public void playerException(Throwable t) {
        Log.w(TAG, t);
        mHandler.sendEmptyMessage(MSG_STOP_VOICE_COUNT);
    }

    /**
     * With the editor open (status other than 1) back only collapses it. Otherwise a draft asks
     * for confirmation before leaving, and no draft falls through to tryGoBack. Returns false in
     * every branch.
     */
    @Override
    public boolean onBackPressed() {
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        } else {
            if (mReplyView.hasContent(true)) {
                showCancelDialog().show();
            } else {
                tryGoBack();
            }
        }
        return false;
    }

    /**
     * Stops voice, then goes back in WebView history when the options allow it and history exists.
     */
    private void tryGoBack() {
        stopVoice();
        if (mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            if (!TextUtils.isEmpty(mWebOptions.goBackUrl)) {
                // The fallback URL is cleared after use, so it applies only once. The page is
                // reopened as a new community screen and this one finishes 500 ms later. With no
                // fallback URL nothing happens.
                mWebOptions.url = mWebOptions.goBackUrl;
                mWebOptions.goBackUrl = null;
                WebFactory.startCommunity(mContext, mWebOptions, mSource);
                mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
            }
        }
    }

    /**
     * Shuts down the recorder and the manager and cancels the requests tagged with mRequestTag
     * before the base teardown.
     */
    @Override
    public void onDestroy() {
        AudioRecordManager.getInstance().shutdown();
        mYdkmanager.onDestroy();
        getRequestQueue().cancelAll(mRequestTag);
        super.onDestroy();
    }

    /**
     * mImageTemp and mImageSave must already be set, which initData does on both of its paths.
     * Each pending bridge message is stored as a JSON string, or null when none is pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());
        outState.putString("loginResponseMsg", mLoginResponseMsg == null ? null
                : mLoginResponseMsg.toJsonObject().toString());
        outState.putString("shareResponseMsg", mShareResponseMsg == null ? null
                : mShareResponseMsg.toJsonObject().toString());
        outState.putString("postResponseMsg", mPostResponseMsg == null ? null : mPostResponseMsg
                .toJsonObject().toString());
        outState.putString("chooseResponseMsg", mChooseResponseMsg != null ? mChooseResponseMsg.toJsonObject().toString()
                : null);

        outState.putString("replyPostId", mReplyPostId);
        outState.putString("replyTo", mReplyTo);
        outState.putString("replyUrl", mReplyUrl);
        outState.putSerializable("shareInfo", mShareInfo);
        outState.putSerializable("menuStatus", getMenuStatus());

        outState.putString("deletePostId", mDeletePostId);
        outState.putString("imageUrl", mUploadedImageUrl);
        outState.putString("audioUrl", mUploadedAudioUrl);

        outState.putString("requestTag", mRequestTag);
        outState.putBoolean("hasSetTitle", mHasSetTitle);
        outState.putString("source", mSource);
    }

    /**
     * A null status changes nothing. Each item is checked for null because initData may call this
     * before onCreateOptionsMenu has created the menu. onPrepareOptionsMenu applies the status
     * again once the items exist.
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

    /**
     * Keeps a MenuStatus snapshot for saving and for reapplying in onPrepareOptionsMenu, after
     * each menu change made in mHandler.
     */
    private void refreshMenu() {
        mMenuState = getMenuStatus();
    }

    /**
     * Returns a new MenuStatus whose fields keep their Java defaults: false, null and 0.
     */
    private MenuStatus getMenuStatus() {
        MenuStatus menuState = new MenuStatus();
        return menuState;
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            // Gson returns null for a null JSON string, so a message that was absent when saved
            // comes back as null.
            mImageTemp = new File(savedInstanceState.getString("imageTemp"));
            mImageSave = new File(savedInstanceState.getString("imageSave"));
            mLoginResponseMsg = gson.fromJson(
                    savedInstanceState.getString("loginResponseMsg"),
                    com.youdao.jssdk.jsbridge.entity.Message.class);
            mShareResponseMsg = gson.fromJson(
                    savedInstanceState.getString("shareResponseMsg"),
                    com.youdao.jssdk.jsbridge.entity.Message.class);
            mPostResponseMsg = gson.fromJson(
                    savedInstanceState.getString("postResponseMsg"),
                    com.youdao.jssdk.jsbridge.entity.Message.class);
            mChooseResponseMsg = gson.fromJson(savedInstanceState.getString("chooseResponseMsg"),
                    com.youdao.jssdk.jsbridge.entity.Message.class);
            mReplyPostId = savedInstanceState.getString("replyPostId");
            mReplyTo = savedInstanceState.getString("replyTo");
            mReplyUrl = savedInstanceState.getString("replyUrl");
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("shareInfo");
            mDeletePostId = savedInstanceState.getString("deletePostId");
            mUploadedImageUrl = savedInstanceState.getString("imageUrl");
            mUploadedAudioUrl = savedInstanceState.getString("audioUrl");
            mRequestTag = savedInstanceState.getString("requestTag");
            mMenuState = (MenuStatus) savedInstanceState.getSerializable("menuStatus");
            // Puts a cropped image back into the reply editor when its file survived the
            // recreation.
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }
            mHasSetTitle = savedInstanceState.getBoolean("hasSetTitle", false);
            mSource = savedInstanceState.getString("source");
        } else {
            // Random names in the temp and save directories keep separate screens from overwriting
            // each other's camera and crop files.
            mImageTemp = new File(PublishUtils.getExternalTempPath(mContext), PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getSavePath(mContext), PublishUtils.getRandomFileName());
            if (mSource == null) {
                mSource = "from_cet_main";
            }
        }
        restoreMenuStatus(mMenuState);
        mYdkmanager.setCommunitySource(mSource);
    }

    /**
     * Takes effect on a fresh start only when called before initData. A saved source replaces it
     * on recreation.
     */
    public void setmSource(String source) {
        this.mSource = source;
    }

    /**
     * Inflates a new popup on each call and points mShareAuthorMenu and mDeleteMenu at the popup's
     * items. The share item shares the cached info, and any other item deletes mDeletePostId.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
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
            public boolean onMenuItemClick(MenuItem item) {
                if (item == mShareAuthorMenu) {
                    share(mShareInfo);
                } else {
                    deletePost(mDeletePostId);
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Keeps references to every item for later visibility changes and routes clicks on the custom
     * action views to onClick. All items start hidden except "more".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_community_web, menu);
        mUCMenu = menu.findItem(R.id.uc);
        mShareNotAuthorMenu = menu.findItem(R.id.share_not_author);
        mShareAuthorMenu = menu.findItem(R.id.share);
        mCommentMenu = menu.findItem(R.id.comments_num);
        mMoreMenu = menu.findItem(R.id.more);
        mDeleteMenu = menu.findItem(R.id.delete);

        View commentView = MenuItemCompat.getActionView(mCommentMenu);
        mCommentNum = (TextView) commentView.findViewById(R.id.comments_num_text);

        View ucView = MenuItemCompat.getActionView(mUCMenu);
        mUCNum = (CommunityBadgeView) ucView.findViewById(R.id.uc_num);
        // Caps the badge at 99.
        mUCNum.setCountLimit(99);
        commentView.setOnClickListener(this);
        ucView.setOnClickListener(this);

        mUCMenu.setVisible(false);
        mDeleteMenu.setVisible(false);
        mShareAuthorMenu.setVisible(false);
        mShareNotAuthorMenu.setVisible(false);
        mShareAuthorMenu.setVisible(false);
        mCommentMenu.setVisible(false);
        mMoreMenu.setVisible(true); // 加入社区模块
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The address item appears only in test mode. Saved menu state is then applied to the items
     * that now exist.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (Configs.isTestMode) {
            menu.findItem(R.id.show_address).setVisible(true);
        } else {
            menu.findItem(R.id.show_address).setVisible(false);
        }
        restoreMenuStatus(mMenuState);
    }

    /**
     * Home, address, comments, share and UC items are handled here and return true. Delete and
     * "more" also run their action, but the base class's result is returned for them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.show_address) {
            // handled, nothing else to do
        } else if (id == R.id.comments_num) {
            mYdkmanager.gotoHotReplies();
        } else if (id == R.id.share_not_author || id == R.id.share) {
            share(mShareInfo);
        } else if (id == R.id.uc) {
            mYdkmanager.onUCAction();
        } else {
            if (id == R.id.delete) {
                deletePost(mDeletePostId);
            } else if (id == R.id.more) {
                // Opens the channel list page with a fixed source label and logs an event.
                String url = String.format("file://%s/wenda/channels.html",
                        ResourceManager.getInstance().getResourceDir());
                WebFactory.startCommunity(mContext, url, "from_cet_main");
                Stats.doEventStatistics("bigbang", "sub_more_community", null);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Marks the start of this visible period for the timing sent in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommunityLogUtil.startUse();
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Collapses an open editor and ends usage tracking. It then logs an exit event and the time
     * spent since onResume, for example 70,000 − 10,000 = 60,000 ms.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        }
        CommunityLogUtil.endUse();
        final String webUrl = getWebView().getUrl();
        Stats.doCommunityStatistics(CommunityLogUtil.getLogStringByUrl(webUrl),
                "community_exsit", mSource);
        long intervalTime = System.currentTimeMillis() - mStartTime;
        Stats.doTimingCommunityStatistics(
                com.youdao.community.activity.CommunityLogUtil
                        .getLogStringByUrl(webUrl), intervalTime, null, null,
                com.youdao.community.activity.CommunityLogUtil
                        .getContentUrl(webUrl), null, null, mSource);
    }

    /**
     * Allows only one reply at a time. Without content it shows a toast. With content it starts
     * ReplyTask with the trimmed comment and shows a non-cancelable waiting dialog that the task
     * dismisses.
     */
    @Override
    public void doReply() {
        if (mReplyTask == null) {
            if (mReplyView.hasContent(true)) {
                mReplyTask = new ReplyTask(this, mReplyPostId, mReplyTo, mReplyView.getImage(),
                        mReplyView.getAudio(), mReplyView.getComment().trim());
                mReplyTask.execute();
                showWaitingDialog(getString(R.string.sending_reply));
            } else {
                Toast.makeText(mContext, R.string.provide_content_before_send, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The mask covers the page whenever the editor's display status is anything other than 1.
     */
    @Override
    public void onDisplayStatusChanged(int status) {
        mMaskView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows an empty dialog and then swaps in the waiting layout. The field keeps only the latest
     * dialog, so dismissWaitingDialog closes that one alone.
     */
    private void showWaitingDialog(String content) {
        mWaitingDialog = new AlertDialog.Builder(mContext).setCancelable(false).show();
        mWaitingDialog.setContentView(R.layout.dialog_waiting);
        TextView message = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
        message.setText(content);
    }

    private void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Carries the count in arg1 to MSG_UPDATE_REPLY_INFO.
     */
    private void showReplyInfo(int count) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_REPLY_INFO;
        msg.arg1 = count;
        mHandler.sendMessage(msg);
    }

    /**
     * Clears the cached uploads and the reply target so the next reply starts fresh. mReplyPostId
     * is kept, so replies to the same post keep working.
     */
    private void resetReplyView() {
        mUploadedAudioUrl = null;
        mUploadedImageUrl = null;
        mReplyTo = null;
        mReplyView.clean();
        mReplyView.minimize();
    }

    /**
     * The camera writes into mImageTemp, and REQUEST_CAMARA then sends it on to cropping.
     */
    @Override
    public void onPhotoTake() {
        PublishUtils.takePhoto(mActivity, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(mActivity, REQUEST_GALLERY);
    }

    /**
     * Clearing the cached URL makes the next reply upload whatever image is chosen next instead of
     * reusing the old one.
     */
    @Override
    public void onImageCancel() {
        mUploadedImageUrl = null;
        mReplyView.setImage(null);
    }

    @Override
    public void onAudioDelete() {
        mUploadedAudioUrl = null;
    }

    @Override
    public void onRecordStart() {
        stopVoice();
    }

    @Override
    public void onRecordStop() {
        //nothing to do
    }

    @Override
    public void onAudioPlay() {
        stopVoice();
    }

    @Override
    public void onAudioStop() {
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the one
     * constructing the fragment. It receives messages from player, bridge and network callbacks.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Takes a new start time and drops any ticks left from earlier playback.
                case MSG_START_VOICE_COUNT:
                    mVoiceStartTime = System.currentTimeMillis();
                    mHandler.removeMessages(MSG_INCREATE_VOICE_COUNT);
                    // falls through to start counting immediately
                case MSG_INCREATE_VOICE_COUNT:
                    // With a total of 1,000,000 ms: at 3,500 ms elapsed, 996,500 ms remain, so the
                    // next tick comes in 1000 ms and progress 3,500 is reported.
                    long currentTime = System.currentTimeMillis();
                    long duration = currentTime - mVoiceStartTime;
                    float leftDuration = mVoiceDuration - duration;
                    // With 400 ms left, the last tick is scheduled exactly 400 ms ahead. Once
                    // nothing is left, ticking stops and the page is told playback ended.
                    if (leftDuration >= 1000) {
                        mHandler.sendEmptyMessageDelayed(MSG_INCREATE_VOICE_COUNT, 1000);
                        notifyVoiceProgress(duration);
                    } else if (leftDuration > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_INCREATE_VOICE_COUNT, (long) leftDuration);
                        notifyVoiceProgress(duration);
                    } else {
                        mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                    }
                    break;
                // Stops the ticks and reports the end for the current voice.
                case MSG_STOP_VOICE_COUNT:
                    mHandler.removeMessages(MSG_INCREATE_VOICE_COUNT);
                    mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                    break;
                case MSG_SHOW_REPLY:
                    mReplyView.show();
                    break;
                case MSG_SHOW_REPLY_COMMENT:
                    mReplyView.show();
                    mReplyView.showComment();
                    break;
                // Shows the reply count on the comment action view, reveals the item and stores
                // the new menu snapshot.
                case MSG_UPDATE_REPLY_INFO:
                    mCommentNum.setText(String.valueOf(msg.arg1));
                    mCommentMenu.setVisible(true);
                    refreshMenu();
                    break;
                // Reveals both share items, for post viewers and authors.
                case MSG_SHOW_SHARE_MENU:
                    mShareNotAuthorMenu.setVisible(true);
                    mShareAuthorMenu.setVisible(true);
                    mMoreMenu.setVisible(true);
                    refreshMenu();
                    break;
                // Author view: the share items are hidden so the delete flow can be offered.
                // "More" stays visible in both cases.
                case MSG_SHOW_DELETE_MENU:
                    mShareNotAuthorMenu.setVisible(false);
                    mShareAuthorMenu.setVisible(false);
                    mMoreMenu.setVisible(true);
                    refreshMenu();
                    break;
                case MSG_FINISH_ACTIVITY:
                    mActivity.finish();
                    break;
                // Title set by the page through the bridge. A null obj is ignored.
                case MSG_SET_TITLE:
                    if (msg.obj != null) {
                        String title = (String) msg.obj;
                        mActivity.getSupportActionBar().setTitle(title);
                    }
                    break;
            }
        }
    };

    /**
     * Confirmation for leaving with a draft. Confirm hides the keyboard and finishes the activity,
     * which drops the draft. Cancel only closes the dialog.
     */
    private Dialog showCancelDialog() {
        View editWrapper = LayoutInflater.from(mContext).inflate(
                R.layout.community_dialog_posts_cancel_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        TextView title = (TextView) editWrapper.findViewById(R.id.title);
        TextView msg = (TextView) editWrapper.findViewById(R.id.msg);
        title.setText(getString(R.string.community_post_edit_drop_title));
        msg.setText(getString(R.string.community_post_edit_drop_tips));
        builder.setView(editWrapper);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PublishUtils.hideSoftInputMethod(mContext, mActivity.getWindow().getDecorView());
                mActivity.finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Notifies the page only on a real orientation change, then stores the new value for the next
     * comparison.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mYdkmanager.onOrientationChange();
            mOrientation = newConfig.orientation;
        }
    }

    /**
     * Opens the URL typed into the debug bar as a new community screen with the current source.
     */
    public void onGoClick(View view) {
        String url = urlText.getText().toString();
        WebFactory.startCommunity(mContext, url, mSource);
    }

    /**
     * Set once the page supplies its own title. While set, document titles from the WebView do not
     * replace it. It is cleared when the fragment's own URL reloads, and it is saved with instance
     * state.
     */
    private boolean mHasSetTitle = false;

    class CommunityWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Applies the document title when it is non-empty and the page has not set its own.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title) && !mHasSetTitle) {
                mActivity.getSupportActionBar().setTitle(title);
            }
        }

        /**
         * Any URL other than this screen's URL opens a new community screen, and returning true
         * stops the load here. The screen's own URL, or a null one, loads in place and clears the
         * title lock.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals(mWebOptions.url)) {
                WebFactory.startCommunity(mContext, url, mSource);
                return true;
            } else {
                mHasSetTitle = false;
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Replaces the default JS alert with a native dialog that cannot be cancelled. The page's
     * script resumes only through result.confirm() on OK, and returning true tells the WebView the
     * alert is handled.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                    .setTitle("javaScript dialog").setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            });
            dialog.setCancelable(false).create().show();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title) && !mHasSetTitle) {
                mActivity.getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Receives the page's native requests. Most save the bridge message on the fragment and hand
     * off to a fragment method. Images are fetched through the shared downloader and ajax goes
     * through the given request.
     */
    class CommunityHandlerCallback extends BigbangHandlerCallback {

        public CommunityHandlerCallback(Context context, AjaxRequest ajaxRequest) {
            super(new FetchImageImpl(CommunityManager.okHttpDownloader),
                    ajaxRequest);
        }

        /**
         * Returns true at once. The playback outcome reaches the page later through the manager's
         * voice progress and end calls.
         */
        @Override
        public boolean playVoice(com.youdao.jssdk.jsbridge.entity.Message msg,
                                 String voiceUrl) {
            CommunityAppFragment.this.playVoice(voiceUrl);
            return true;
        }

        @Override
        public boolean stopVoice(com.youdao.jssdk.jsbridge.entity.Message msg,
                                 String voiceUrl) {
            CommunityAppFragment.this.stopVoice();
            return true;
        }

        /**
         * Stores msg so onActivityResult can answer the page with the login state when a
         * REQUEST_LOGIN result arrives.
         */
        @Override
        public void login(com.youdao.jssdk.jsbridge.entity.Message msg) {
            mLoginResponseMsg = msg;
            CommunityUser.userInterface.goLogin();
        }

        @Override
        public void share(com.youdao.jssdk.jsbridge.entity.Message msg,
                          ShareInfo shareInfo) {
            CommunityAppFragment.this.share(msg, shareInfo);
        }

        /**
         * The post activity returns "post_id", which onActivityResult passes back with
         * mPostResponseMsg.
         */
        @Override
        public void postEditor(com.youdao.jssdk.jsbridge.entity.Message msg, String template,
                               String channel) {
            mPostResponseMsg = msg;
            CommunityPostActivity.callMeForResult(mActivity, template, channel, mSource, REQUEST_POST);
        }

        @Override
        public void showReplyInfo(int count) {
            CommunityAppFragment.this.showReplyInfo(count);
        }

        @Override
        public void showReplyEditor(com.youdao.jssdk.jsbridge.entity.Message msg, boolean isSilence, String postId, String respondTo) {
            CommunityAppFragment.this.showReplyEditor(isSilence, postId, respondTo);
        }

        /**
         * Reveals the delete menu through mHandler and stores the id that deletePost will use.
         */
        @Override
        public void showPostDelete(String postId) {
            CommunityAppFragment.this.mHandler.sendEmptyMessage(MSG_SHOW_DELETE_MENU);
            CommunityAppFragment.this.mDeletePostId = postId;
        }

        /**
         * Empty titles are ignored. The lock is set before the message is posted, so later WebView
         * title events do not overwrite this title.
         */
        @Override
        public void setTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                mHasSetTitle = true;
                Message msg = mHandler.obtainMessage(MSG_SET_TITLE, title);
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public boolean previewImage(ImageInfo imageInfo) {
            CommunityAppFragment.this.showImageDetailPager(imageInfo);
            return true;
        }

        /**
         * Answered in onActivityResult once the cropper returns REQUEST_CODE_CROP_IMAGE.
         */
        @Override
        public void chooseImage(com.youdao.jssdk.jsbridge.entity.Message msg) {
            mChooseResponseMsg = msg;
            createSelectPhotoDialog().show();
        }

        /**
         * Returns false when the recorder fails to start. When recording finishes, the file path
         * is sent to the page.
         */
        @Override
        public boolean startRecord() {
            try {
                AudioRecordManager.getInstance().start(new AudioRecordManager.RecorderListener() {
                    @Override
                    public void onRecordFinish(String path) {
                        mYdkmanager.onVoiceRecordEnd(path);
                    }
                });
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Start record error " + e);
                return false;
            }
        }

        @Override
        public boolean stopRecord() {
            AudioRecordManager.getInstance().stop();
            return true;
        }

        /**
         * Uploads the file as a multipart form with two text fields and shows a waiting dialog
         * after queuing. Every outcome dismisses the dialog, shows a toast and answers the page,
         * with an empty string on failure. A response that arrives without a redirect counts as
         * failure.
         */
        @Override
        public void uploadImage(final com.youdao.jssdk.jsbridge.entity.Message msg, String filePath, int isShowProgressTips) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest("http://images.example/upload", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissWaitingDialog();
                    Toast.makeText(mContext, getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                    mYdkmanager.responseUploadImage(msg, "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // the upload service answers with a redirect whose Location is the image url
                    if (error != null && error.networkResponse != null) {
                        // The redirect reaches this listener because getRequestQueue's connections
                        // do not follow redirects.
                        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            String imgUrl = error.networkResponse.headers.get("Location");
                            dismissWaitingDialog();
                            Toast.makeText(mContext, getString(R.string.personal_upload_icon_success), Toast.LENGTH_SHORT).show();
                            mYdkmanager.responseUploadImage(msg, imgUrl);
                        } else {
                            dismissWaitingDialog();
                            Toast.makeText(mContext, getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                            mYdkmanager.responseUploadImage(msg, "");
                        }
                    } else {
                        dismissWaitingDialog();
                        Toast.makeText(mContext, getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                        mYdkmanager.responseUploadImage(msg, "");
                    }
                }
            });

            // The file part is named after the file's own name.
            simpleMultiPartRequest.addMultipartParam("method", "text/plain", "uploadImage");
            simpleMultiPartRequest.addMultipartParam("product", "text/plain", "bigbang");
            simpleMultiPartRequest.addFile(new File(filePath).getName(), filePath);
            getRequestQueue().add(simpleMultiPartRequest);
            showWaitingDialog(getString(R.string.uploading_head_image));
        }
    }

    /**
     * Sends a reply in three steps: image upload, audio upload, then the content post. It stops at
     * the first failure and returns one of the negative codes, or SUCCESS. It is static and holds
     * the fragment only weakly, so a running task does not keep a closed screen alive.
     */
    static class ReplyTask extends AsyncTask<Void, Void, Integer> {
        private static final int COMM_POST_TOO_MANY_ONE_DAY = -7;
        private static final int CONTENT_UPLOAD_FORBIDDEN = -6;
        private static final int CONTENT_UPLOAD_DUPLICATE = -5;
        private static final int CONTENT_UPLOAD_TOO_FREQUENT = -4;
        private static final int AUDIO_UPLOAD_FAIL = -1;
        private static final int IMAGE_UPLOAD_FAIL = -2;
        private static final int CONTENT_UPLOAD_FAIL = -3;
        private static final int NETWORK_ERROR = -10;

        private static final Integer SUCCESS = 0;

        private String postId;
        private String replyTo;
        private File localImagePath;
        private File localAudioPath;
        private String content;
        /**
         * Read in every phase. When the fragment is gone, the background work returns null and the
         * UI step is skipped.
         */
        private WeakReference<CommunityAppFragment> activityReference;

        public ReplyTask(CommunityAppFragment activity, String postId, String replyTo,
                         File imagePath, File voicePath, String content) {
            this.postId = postId;
            this.replyTo = replyTo;
            this.localImagePath = imagePath;
            this.localAudioPath = voicePath;
            this.content = content;
            activityReference = new WeakReference<>(activity);
        }

        /**
         * Reads and writes the fragment's cached upload URLs from the background thread. An upload
         * URL stored before a later step fails is kept, so the next attempt skips that upload.
         */
        @Override
        public Integer doInBackground(Void... voids) {
            if (activityReference.get() == null) {
                return null;
            }
            CommunityAppFragment activity = activityReference.get();
            Integer result = SUCCESS;

            // The image is uploaded only when none is cached. An empty URL gives
            // IMAGE_UPLOAD_FAIL, and an exception caused by a Volley network or no-connection
            // error becomes NETWORK_ERROR.
            if (localImagePath != null && TextUtils.isEmpty(activity.mUploadedImageUrl)) {
                try {
                    String imageUrl = UploadUtils.uploadImage(activity.getRequestQueue(), localImagePath, activity.mRequestTag);
                    if (TextUtils.isEmpty(imageUrl)) {
                        return IMAGE_UPLOAD_FAIL;
                    }
                    activity.mUploadedImageUrl = imageUrl;
                } catch (Exception e) {
                    result = IMAGE_UPLOAD_FAIL;
                    Log.w(TAG, "Upload image fail..., msg = " + e.toString());
                    Throwable cause = e.getCause();
                    if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                        result = NETWORK_ERROR;
                    }
                    return result;
                }
            }

            // Same rules for audio as for the image, with AUDIO_UPLOAD_FAIL as the failure code.
            if (localAudioPath != null && TextUtils.isEmpty(activity.mUploadedAudioUrl)) {
                try {
                    String audioUrl = UploadUtils.uploadAudio(activity.getActivity(), activity.getRequestQueue(), localAudioPath);
                    if (TextUtils.isEmpty(audioUrl)) {
                        return AUDIO_UPLOAD_FAIL;
                    }
                    activity.mUploadedAudioUrl = audioUrl;
                } catch (Exception e) {
                    Log.w(TAG, "Upload audio fail..., msg = " + e.toString());
                    result = AUDIO_UPLOAD_FAIL;
                    Throwable cause = e.getCause();
                    if (cause instanceof NetworkError
                            || cause instanceof NoConnectionError) {
                        result = NETWORK_ERROR;
                    }
                    return result;
                }
            }

            // Builds the HTML body from the text and any uploaded media. It posts to mReplyUrl, or
            // to the default endpoint when that is empty.
            Map<String, String> params = buildContent(postId, replyTo, activity.mUploadedImageUrl, activity.mUploadedAudioUrl, activity.mReplyView.getAudioLength(), content);
            String url = activity.mReplyUrl;
            if (TextUtils.isEmpty(url)) {
                url = "http://community.example/wenda/action/addreply";
            }
            try {
                String replyResult = UploadUtils.uploadContent(activity.getRequestQueue(), url, params, activity.mRequestTag);
                if (replyResult != null) {
                    boolean success = false;
                    try {
                        JSONObject resultJson = new JSONObject(replyResult);
                        // Server codes: 0 succeeds and passes the new reply id to the page, and 1
                        // to 5 map to specific failures. Any other value, a missing key (default
                        // −1) or malformed JSON becomes CONTENT_UPLOAD_FAIL.
                        int error = resultJson.optInt("error", -1);
                        if (error == 0) {
                            final String lastNewId = resultJson.optString("id");
                            activity.mYdkmanager.onReply(lastNewId);
                            success = true;
                        } else if (error == 1) {
                            result = CONTENT_UPLOAD_FAIL;
                        } else if (error == 2) {
                            result = CONTENT_UPLOAD_TOO_FREQUENT;
                        } else if (error == 3) {
                            result = CONTENT_UPLOAD_DUPLICATE;
                        } else if (error == 4) {
                            result = CONTENT_UPLOAD_FORBIDDEN;
                        } else if (error == 5) {
                            result = COMM_POST_TOO_MANY_ONE_DAY;
                        } else {
                            result = CONTENT_UPLOAD_FAIL;
                        }
                    } catch (JSONException e) {
                        result = CONTENT_UPLOAD_FAIL;
                        e.printStackTrace();
                    }
                    // The local media files are deleted only after the server accepts the reply,
                    // so a failed attempt can still be retried with them.
                    if (success) {
                        if (localImagePath != null) {
                            localImagePath.delete();
                        }
                        if (localAudioPath != null) {
                            localAudioPath.delete();
                        }
                    }
                } else {
                    result = CONTENT_UPLOAD_FAIL;
                }
            } catch (Exception e) {
                Log.w(TAG, "Upload content fail..., msg = " + e.toString());
                Throwable cause = e.getCause();
                result = CONTENT_UPLOAD_FAIL;
                if (cause instanceof NetworkError
                        || cause instanceof NoConnectionError) {
                    result = NETWORK_ERROR;
                }
            }
            return result;
        }

        /**
         * Runs only while the fragment exists. Each failure code shows its own toast, and any
         * other value, including SUCCESS, takes the success branch. In every case the in-flight
         * marker is cleared and the waiting dialog dismissed, which re-enables doReply.
         */
        @Override
        public void onPostExecute(Integer result) {
            if (activityReference.get() != null) {
                CommunityAppFragment activity = activityReference.get();
                Context context = activity.getActivity();
                if (result == null) {
                    Toast.makeText(context, activity.getString(R.string.comm_reply_failure), Toast.LENGTH_SHORT).show();
                } else if (result == NETWORK_ERROR) {
                    Toast.makeText(context, activity.getString(R.string.comm_network_error), Toast.LENGTH_SHORT)
                            .show();
                } else if (result == AUDIO_UPLOAD_FAIL) {
                    Toast.makeText(context, activity.getString(R.string.comm_upload_audio_failure),
                            Toast.LENGTH_SHORT).show();
                } else if (result == IMAGE_UPLOAD_FAIL) {
                    Toast.makeText(context, activity.getString(R.string.comm_upload_img_failure), Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_FAIL) {
                    Toast.makeText(context, activity.getString(R.string.comm_reply_failure), Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_TOO_FREQUENT) {
                    Toast.makeText(context, activity.getString(R.string.comm_reply_frequent),
                            Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_DUPLICATE) {
                    Toast.makeText(context, activity.getString(R.string.comm_duplicate), Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_FORBIDDEN) {
                    Toast.makeText(context, activity.getString(R.string.comm_forbidden), Toast.LENGTH_SHORT).show();
                } else if (result == COMM_POST_TOO_MANY_ONE_DAY) {
                    Toast.makeText(context, activity.getString(R.string.comm_post_too_many_one_day), Toast.LENGTH_SHORT).show();
                } else {
                    // An empty target becomes "0", matching what buildContent sends as replyTo.
                    replyTo = TextUtils.isEmpty(replyTo) ? "0" : replyTo;
                    activity.mYdkmanager.onReply(replyTo);
                    Toast.makeText(context, R.string.reply_success, Toast.LENGTH_SHORT).show();
                    String webUrl = activity.getWebView().getUrl();
                    String source = activity.mSource;
                    Stats.doCommunityStatistics("new_post",
                            "comm_post_reply",
                            CommunityLogUtil.getPostStyle(localImagePath, localAudioPath,
                                    content), webUrl, replyTo,
                            String.valueOf(activity.mReplyView.getAudioLength()), source);
                    activity.resetReplyView();
                }
                activity.mReplyTask = null;
                activity.dismissWaitingDialog();
            }
        }

        /**
         * Clears the in-flight marker so the user can send again after a cancel.
         */
        @Override
        public void onCancelled() {
            if (activityReference.get() != null) {
                activityReference.get().mReplyTask = null;
                super.onCancelled();
            }
        }

        /**
         * The text is HTML-escaped and newlines become <br/>. Image and audio tags follow, each
         * after a <br/>. For text "a\nb" and image URL u the content is "a<br/>b<br/><img
         * src=\"u\"/>". The audio tag carries the recorded length in data-length, and an empty
         * replyTo is sent as "0".
         */
        private HashMap<String, String> buildContent(String postId, String replyTo, String imageUrl, String audioUrl, long audioLength, String content) {
            StringBuilder builder = new StringBuilder();
            HashMap<String, String> params = new HashMap<>();
            // Escaping before the replace keeps user text from adding markup, while the inserted
            // <br/> tags stay literal.
            builder.append(TextUtils.htmlEncode(content).replace("\n", "<br/>"));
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
            params.put("content", builder.toString());
            params.put("postId", postId);
            if (!TextUtils.isEmpty(replyTo)) {
                params.put("replyTo", replyTo);
            } else {
                params.put("replyTo", "0");
            }
            return params;
        }
    }

    /**
     * Serializable snapshot of menu visibility and badge counts, stored in the instance-state
     * bundle.
     */
    static class MenuStatus implements Serializable {
        /**
         * A fixed id lets a saved bundle deserialize after the class is recompiled, as long as the
         * fields stay compatible.
         */
        private static final long serialVersionUID = 3339669201373780938L;
        public boolean moreMenuVisible;
        public boolean shareNotAuthorMenuVisible;
        public boolean commentMenuVisible;
        public boolean ucMenuVisible;
        public String commentNum;
        public int ucNum;
        public boolean shareAuthorMenuVisible;
    }
}

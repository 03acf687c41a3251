package com.youdao.community.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.context.DiscoveryData;
import com.youdao.community.context.observer.IPlayerStatusListener;
import com.youdao.community.context.observer.PlayerObserver;
import com.youdao.community.request.FileNeedLoginRequest;
import com.youdao.community.request.StringNeedLoginRequest;
import com.youdao.community.tools.AudioRecordManager;
import com.youdao.community.tools.CommunityUploadUtils;
import com.youdao.community.tools.CommunityVisibilityChangeUtil;
import com.youdao.community.tools.Stats;
import com.youdao.community.tools.UrlUtils;
import com.youdao.community.view.CommunityBadgeView;
import com.youdao.community.ydk.CommunityExtraApi;
import com.youdao.community.ydk.CommunityHandlerCallback;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.community.ydk.ICommunityHandler;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydpublish.common.PublishUtils;
import com.youdao.ydpublish.view.IAudioPlayerActionListener;
import com.youdao.ydpublish.view.IAudioRecorderActionListener;
import com.youdao.ydpublish.view.IImageSelectorActionListener;
import com.youdao.ydpublish.view.IReplyListener;
import com.youdao.ydpublish.view.base.IReplyView;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.youdao.ysdk.media.AACPlayer;
import com.youdao.ysdk.media.AACPlayerCallback;
import com.youdao.ysdk.media.AACPlayerConfig;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as AAC player callback, reply-editor listener, menu action-view click listener and
 * bridge handler, so every callback below reads and writes the same shared fields: the reply
 * target, the pending bridge Messages, the temp image files and the menu items.
 */
public class CommunityFragment extends Fragment implements AACPlayerCallback, IReplyListener, IImageSelectorActionListener, IAudioRecorderActionListener, IAudioPlayerActionListener, View.OnClickListener, ICommunityHandler {

    /**
     * Funnels view work onto the looper of the thread that builds the fragment. It holds the
     * fragment only through a WeakReference, so delayed messages such as the 300 ms or 1 s finish
     * and the one-second voice ticks do not keep a collected fragment alive; once the reference is
     * cleared every message is ignored.
     */
    private static class CommunityHandler extends Handler {
        private WeakReference<CommunityFragment> communityRef;

        public CommunityHandler(CommunityFragment fragment) {
            communityRef = new WeakReference<CommunityFragment>(fragment);
        }

        private CommunityFragment getRef() {
            return communityRef != null ? communityRef.get() : null;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            CommunityFragment activity = getRef();
            if (null != activity) {
                switch (msg.what) {
                // Clearing pending ticks first keeps a restarted clip from running two one-second
                // chains side by side.
                case MSG_START_VOICE_COUNT:
                    activity.mVoiceStartTime = System.currentTimeMillis();
                    removeMessages(MSG_INCREATE_VOICE_COUNT);
                    // fall through to start reporting progress right away
                case MSG_INCREATE_VOICE_COUNT:
                    // Elapsed time is wall-clock time since MSG_START_VOICE_COUNT, not the
                    // player's own position.
                    long currentTime = System.currentTimeMillis() - activity.mVoiceStartTime;
                    // Schedules the next tick from the time left. With mVoiceDuration at its
                    // default 1,000,000 ms and 2,500 ms elapsed, 997,500 is at least 1000, so a
                    // tick is queued 1 s later; with 400 ms left the final tick is queued for
                    // exactly 400 ms; once elapsed reaches the duration the page gets
                    // onVoicePlayEnd and no further tick is queued.
                    if (activity.mVoiceDuration - currentTime >= 1000) {
                        sendEmptyMessageDelayed(MSG_INCREATE_VOICE_COUNT, 1000);
                        activity.notifyVoiceProgress(currentTime);
                    } else if (activity.mVoiceDuration - currentTime > 0) {
                        sendEmptyMessageDelayed(MSG_INCREATE_VOICE_COUNT, (long) activity.mVoiceDuration - currentTime);
                        activity.notifyVoiceProgress(currentTime);
                    } else {
                        activity.mYdkmanager.onVoicePlayEnd(activity.mVoiceLocalId);
                    }
                    break;
                // Sent by playerStopped and playerException; the tick chain is cancelled before
                // the end event so no progress report reaches the page after it.
                case MSG_STOP_VOICE_COUNT:
                    removeMessages(MSG_INCREATE_VOICE_COUNT);
                    activity.mYdkmanager.onVoicePlayEnd(activity.mVoiceLocalId);
                    return;
                // Reached when showReplyEditor is called with isSilence true: the editor opens
                // with its hint set but without the showComment step that MSG_SHOW_REPLY_COMMENT
                // adds.
                case MSG_SHOW_REPLY:
                    activity.setupCommentHint();
                    activity.mReplyView.show();
                    return;
                case MSG_UPDATE_REPLY_INFO:
                    // Until onCreateOptionsMenu has run the menu fields are null, so the count and
                    // visibility go into mMenuState instead, seeded from getMenuStatus on first
                    // use; onPrepareOptionsMenu later copies that state onto the real items. The
                    // same two-path pattern repeats in the cases below.
                    if (activity.mMenuCreated) {
                        activity.mCommentNum.setText(String.valueOf(msg.arg1));
                        activity.mCommentMenu.setVisible(true);
                        activity.refreshMenu();
                    } else {
                        if (activity.mMenuState == null) {
                            activity.mMenuState = activity.getMenuStatus();
                        }
                        activity.mMenuState.commentNum = String.valueOf(msg.arg1);
                        activity.mMenuState.commentMenuVisible = true;
                    }
                    return;
                case MSG_SHOW_UC_MENU:
                    if (activity.mMenuCreated) {
                        // The badge count arrives in arg1 from showMessageCount, and
                        // onCreateOptionsMenu caps what the badge displays at 99.
                        activity.mUCNum.setBadgeCount(msg.arg1);
                        activity.mUCMenu.setVisible(true);
                        activity.refreshMenu();
                    } else {
                        if (activity.mMenuState == null) {
                            activity.mMenuState = activity.getMenuStatus();
                        }
                        activity.mMenuState.ucNum = msg.arg1;
                        activity.mMenuState.ucMenuVisible = true;
                    }
                    return;
                case MSG_SHOW_SHARE_MENU:
                    // Exactly one share item is shown: the author variant when the delete ("more")
                    // item is already visible, otherwise the non-author one. If showPostDelete was
                    // handled first, canDelete is true and the author share item appears.
                    if (activity.mMenuCreated) {
                        boolean canDelete = activity.mMoreMenu.isVisible();
                        activity.mShareAuthorMenu.setVisible(canDelete);
                        activity.mShareNotAuthorMenu.setVisible(!canDelete);
                        activity.refreshMenu();
                    }  else {
                        if (activity.mMenuState == null) {
                            activity.mMenuState = activity.getMenuStatus();
                        }
                        boolean canDelete = activity.mMenuState.moreMenuVisible;
                        activity.mMenuState.shareAuthorMenuVisible = canDelete;
                        activity.mMenuState.shareNotAuthorMenuVisible = !canDelete;
                    }
                    return;
                case MSG_SHOW_DELETE_MENU:
                    if (activity.mMenuCreated) {
                        // Showing delete also swaps a visible non-author share item for the author
                        // one, so the share choice comes out the same whichever of the share and
                        // delete messages is handled first.
                        activity.mMoreMenu.setVisible(true);

                        if(activity.mShareNotAuthorMenu.isVisible()) {
                            activity.mShareNotAuthorMenu.setVisible(false);
                            activity.mShareAuthorMenu.setVisible(true);
                        }
                        activity.refreshMenu();
                    } else {
                        if (activity.mMenuState == null) {
                            activity.mMenuState = activity.getMenuStatus();
                        }
                        activity.mMenuState.moreMenuVisible = true;
                        if(activity.mMenuState.shareNotAuthorMenuVisible) {
                            activity.mMenuState.shareNotAuthorMenuVisible = false;
                            activity.mMenuState.shareAuthorMenuVisible = true;
                        }
                    }
                    return;
                // Queued by close after 300 ms, by a successful deletePost after 1 s and by
                // tryGoBack after 500 ms.
                case MSG_FINISH_ACTIVITY:
                    activity.finish();
                    return;
                case MSG_SHOW_REPLY_COMMENT:
                    activity.setupCommentHint();
                    activity.mReplyView.show();
                    activity.mReplyView.showComment();
                    return;
                case MSG_SET_TITLE:
                    if (null != msg.obj) {
                        final String title = (String) msg.obj;
                        activity.setTitleCompat(title);
                    }
                    return;
                // Sent when the reply target changes; cleanReplyView also forgets the uploaded
                // media URLs, so the next ReplyTask uploads fresh media.
                case MSG_RESET_REPLY_VIEW:
                    activity.cleanReplyView();
                    return;
                case MSG_SHOW_CHANNEL_MENU:
                    // Unlike the other menu cases there is no MenuStatus path here, so this acts
                    // only once the menu exists; arg1 of 1 shows the unread hint, as computed in
                    // showChannel.
                    if (activity.mMenuCreated) {
                        activity.mChannelMenu.setVisible(true);
                        activity.mChannelHint.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                        activity.refreshMenu();
                    }
                default:
                    break;
                }
            }
        }
    }

    public static class Source {
        public static final String FROM_HOME_ENTRANCE = "from_HomeEntrance";
        public static final String FROM_DISCOVERY = "from_explore";
        public static final String FROM_INFOLINE = "from_infoline";
        public static final String FROM_MINE = "from_mine";
        public static final String FROM_PUSH = "from_push";
    }

    /**
     * Tries the support action bar first, testing ActionBarActivity before AppCompatActivity, then
     * the framework action bar, and finally the activity title. Any exception raised on the
     * support path is swallowed so the framework fallbacks still run.
     */
    private void setTitleCompat(String title) {
        FragmentActivity act = getActivity();
        if (null != act) {
            ActionBar actionBar = null;
            try {
                if (act instanceof ActionBarActivity) {
                    actionBar = ((ActionBarActivity) act).getSupportActionBar();
                } else if (act instanceof AppCompatActivity) {
                    actionBar = ((AppCompatActivity) act).getSupportActionBar();
                }

                if (null != actionBar) {
                    actionBar.setTitle(title);
                    return;
                }
            } catch (Exception ex) {
            }

            android.app.ActionBar bar = act.getActionBar();
            if (null != bar) {
                bar.setTitle(title);
            } else {
                act.setTitle(title);
            }
        }
    }

    private static final String TAG = "CommunityFragment";
    /**
     * Passed to the reply view as its recording cap in initViews.
     */
    public static final int MAX_AUDIO_RECORD_TIME = 300000;
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Static, so every instance shares one Volley queue, created lazily in getRequestQueue;
     * requests carry per-instance tags so one instance's cancelAll leaves the others' requests
     * alone.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Request codes for startActivityForResult: the WEB_ codes serve images the page asks for
     * through chooseImage, the PUBLISH_ codes serve the native reply editor, and onActivityResult
     * dispatches on them.
     */
    private static final int REQUEST_WEB_CROP = 30;
    private static final int REQUEST_WEB_CAMMERA = 31;
    private static final int REQUEST_WEB_GALLERY = 32;
    public static final int REQUEST_POST = 1003;
    public static final int REQUEST_SHARE = 1001;
    public static final int REQUEST_LOGIN = 1002;
    public static final int REQUEST_PUBLISH_CAMARA = 10004;
    public static final int REQUEST_PUBLISH_GALLERY = 1005;
    /**
     * Both crop flows can return with this code; mWebCropping tells them apart in
     * onActivityResult.
     */
    public static final int REQUEST_PUBLISH_CROP = 203;

    CommunityHandlerCallback mCallback;

    protected CommunityYDKManager mYdkmanager;
    protected CommunityVisibilityChangeUtil mVisibilityChangeUtil;
    /**
     * what codes for CommunityHandler; bridge and player callbacks post one of these instead of
     * touching views themselves.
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
    private static final int MSG_RESET_REPLY_VIEW = 12;
    private static final int MSG_SHOW_CHANNEL_MENU = 13;

    private View mRootView;
    private Context mContext;
    private WebView mWebView;
    private IReplyView mReplyView;
    /**
     * Last orientation seen; onConfigurationChanged compares against it so the page is told only
     * on a real change.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Wall-clock start of local playback in ms, set when MSG_START_VOICE_COUNT is handled.
     */
    private long mVoiceStartTime = 0;
    /**
     * Clip length in ms that bounds the progress ticks and is sent to the page with each progress
     * report.
     */
    private float mVoiceDuration = 1000000;

    /**
     * Reply target filled by showReplyEditor: mReplyUrl is the endpoint ReplyTask posts to, and
     * mReplyTo is compared on the next call to decide whether the editor is reset.
     */
    private String mReplyUrl;
    private String mUrl;
    /**
     * Optional URL from the arguments; when set, tryGoBack opens it as a new community screen
     * before finishing.
     */
    private String mGoBackUrl;
    private String mReplyTo;
    /**
     * Serializes AACPlayer creation and stopping between the Volley download callback, stopVoice
     * and onStop. Callers use tryLock, so a contended call skips its work instead of waiting; only
     * onStop waits, and for at most 500 ms.
     */
    private Lock mPlayerLock = new ReentrantLock();

    private String mReplyUserName;
    private String mReplyPostId;
    private AACPlayer mPlayer;
    /**
     * True only between a successful page gallery or camera result and the crop result that
     * follows it; see onActivityResult.
     */
    private boolean mWebCropping;
    /**
     * The voice string the page passed to playVoice for the clip now playing; progress and end
     * events are reported under this id.
     */
    private String mVoiceLocalId;
    /**
     * toString() at field setup gives each instance its own tag; it groups this instance's
     * requests and uploads for cancelAll in onDestroy and is restored from saved state.
     */
    private String mRequestTag = toString();
    /**
     * Separate tag for voice downloads so playVoice can cancel an earlier download without
     * touching other requests.
     */
    private String mVoiceRuestTag = "community_voice_request_" + toString();
    /**
     * Non-null while a reply is being sent; doReply starts nothing new until onPostExecute or
     * onCancelled clears it.
     */
    ReplyTask mReplyTask = null;
    /**
     * Editor hint read from the layout in initViews, used whenever no user is being replied to.
     */
    private String mDefaultCommentHint;

    /**
     * Bridge messages waiting for an answer from an activity result or a menu tap;
     * onSaveInstanceState stores them as Gson JSON so answers still reach the page after the
     * activity is recreated.
     */
    private Message mLoginResponseMsg;
    private Message mShareResponseMsg;
    private Message mSilenceShareResponseMsg;
    private Message mPostResponseMsg;
    private Message mChooseResponseMsg;
    /**
     * Share data from a silent share call, used when the user later taps a share menu item.
     */
    private ShareInfo mShareInfo;

    /**
     * Camera temp and crop output for the reply editor; their paths are chosen in initData and
     * survive recreation through the saved state.
     */
    protected File mImageSave;
    protected File mImageTemp;
    /**
     * Camera temp and crop output for images the page requests through chooseImage.
     */
    private File mWebImageSave;
    private File mWebImageTemp;
    private File mChooseImageFile;

    /**
     * URLs of media already uploaded for the current reply; ReplyTask skips the upload for any
     * that is set, and clearing one forces a fresh upload.
     */
    private String mUploadedImageUrl;
    private String mUploadedAudioUrl;
    private Dialog mWaitingDialog;

    private Dialog mCancelDialog;

    /**
     * Menu items and their action views are null until onCreateOptionsMenu runs, which is why the
     * handler checks mMenuCreated first.
     */
    private MenuItem mUCMenu;
    private MenuItem mCommentMenu;
    private MenuItem mMoreMenu;

    private MenuItem mChannelMenu;
    private MenuItem mShareNotAuthorMenu;
    private MenuItem mShareAuthorMenu;
    private TextView mCommentNum;
    private CommunityBadgeView mUCNum;
    private View mChannelHint;

    /**
     * Set at the end of onCreateOptionsMenu; before that, menu changes are kept in mMenuState.
     */
    private boolean mMenuCreated = false;

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private IPlayerStatusListener mPlayerStatusListener;
    private View mMaskView;
    /**
     * True once the page has set a title through setTitle; onPageFinished then leaves it instead
     * of using the document title, and a load of mUrl itself clears it.
     */
    private boolean mHasSetTitle = false;

    /**
     * Post id from showPostDelete, deleted when the delete item is chosen.
     */
    private String mDeletePostId;

    private CommunityHandler mHandler = new CommunityHandler(this);
    /**
     * Set in onResume; onPause subtracts it to report how long the page was in use.
     */
    private long mStartTime;
    /**
     * Pending menu state or the snapshot from the last refreshMenu; onPrepareOptionsMenu applies
     * it, and it is saved with the instance.
     */
    private MenuStatus mMenuState;

    /**
     * Run for MSG_RESET_REPLY_VIEW: drops the uploaded media URLs and clears the editor but keeps
     * the reply target just set by showReplyEditor.
     */
    private void cleanReplyView() {
        mUploadedAudioUrl = null;
        mUploadedImageUrl = null;
        mReplyView.clean();
    }

    private void finish() {
        Activity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * Falls back to the layout's default hint when no user name is set. Replying to a user named
     * Ann gives the comment_reply_user_hint string formatted with "Ann".
     */
    private void setupCommentHint() {
        String hint = TextUtils.isEmpty(mReplyUserName) ? mDefaultCommentHint : getString(R.string.comment_reply_user_hint, mReplyUserName);
        mReplyView.getCommentView().setHint(hint);
    }

    /**
     * Must run after initViews, since the bridge manager and callback are built around
     * getWebView(). Debug builds skip the cache so page changes show on every load; JavaScript and
     * DOM storage are enabled for the bridge, and the visibility helper shares the same manager
     * and WebView.
     */
    private void initWeb() {
        mYdkmanager = new CommunityYDKManager(mContext, new CommunityExtraApi(this), getWebView());
        mCallback = new CommunityHandlerCallback(this, mYdkmanager, this);
        mYdkmanager.setHandlerCallback(mCallback);

        WebSettings setting = getWebView().getSettings();
        if (CommunityContext.getInstance().isDebug()) {
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        getWebView().setWebViewClient(new CommunityWebViewClient());
        getWebView().setWebChromeClient(new MyWebChromeClient());
        mVisibilityChangeUtil = new CommunityVisibilityChangeUtil(mYdkmanager, getWebView());
        CommunityContext.getInstance().configWebView(getWebView());
    }

    /**
     * Keeps the application context, so toasts and requests started from callbacks do not depend
     * on the activity still being attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    /**
     * The fragment asks for option-menu callbacks once the activity exists; the menu is built in
     * onCreateOptionsMenu.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void initSetting() {
    }

    /**
     * The WebView is detached from its parent as soon as the view hierarchy goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyWebView();
   }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = initViews(inflater, container);
        initWeb();
        initData(savedInstanceState);
        return mRootView;
    }

    /**
     * The reply editor layout behind the ViewStub comes from CommunityContext, starts hidden and
     * is brought in front of the WebView. Its default hint is captured here before any reply-user
     * hint replaces it.
     */
    protected View initViews(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_community, container, false);

        ViewStub stub = (ViewStub) layout.findViewById(R.id.reply_view);
        stub.setLayoutResource(CommunityContext.getInstance().getReplyViewResource());
        mReplyView = (IReplyView) stub.inflate();
        mReplyView.setMaxRecordTime(MAX_AUDIO_RECORD_TIME);
        mReplyView.hide();
        ((View) mReplyView).bringToFront();
        mDefaultCommentHint = mReplyView.getCommentView().getHint().toString();

        mSwipeToLoadLayout = (SwipeToLoadLayout) layout.findViewById(R.id.swipeToLoadLayout);
        // Both swipe gestures start off; the page turns them on through setRefreshEnabled and
        // setLoadMoreEnabled, and swipes are forwarded to the page through mYdkmanager.
        mSwipeToLoadLayout.setRefreshEnabled(false);
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommunityFragment.this.mYdkmanager.onRefresh();
            }
        });

        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CommunityFragment.this.mYdkmanager.onLoadMore();
            }
        });


        mWebView = (WebView) layout.findViewById(R.id.swipe_target);
        mMaskView = layout.findViewById(R.id.mask_view);
        // A touch on the page while the editor is in any status other than 1 minimizes it, first
        // dropping the reply target if the editor holds no content; returning false lets the
        // WebView still handle the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int actionMasked = event.getAction();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    if (mReplyView.getDisplayStatus() != 1) {
                        if (!mReplyView.hasContent(true)) {
                            cleanReplyData();
                        }
                        mReplyView.minimize();
                    }
                }

                return false;
            }
        });
        mReplyView.setReplyListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);
        mReplyView.setImageSelectorActionListener(this);

        return layout;
    }

    protected WebView getWebView() {
        return mWebView;
    }

    /**
     * Builds the page's photo picker: gallery picks come back as REQUEST_WEB_GALLERY, camera shots
     * go through takePicture, and the dialog is dismissed in both cases.
     */
    private Dialog createSelectPhotoDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.community_dialog_photo_edit, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        final Dialog photoEditDialog = dialogBuilder.create();

        View selectPhoto = dialogView.findViewById(R.id.select_photo);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    PublishUtils.selectImage(activity, REQUEST_WEB_GALLERY);
                }
                photoEditDialog.dismiss();
            }
        });

        View takePhoto = dialogView.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
                photoEditDialog.dismiss();
            }
        });

        return photoEditDialog;
    }


    /**
     * mWebImageTemp lives under the external temp path, so the camera is only launched when
     * external storage is mounted; a missing camera app is logged and an IllegalStateException is
     * ignored.
     */
    private void takePicture() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                String status = Environment.getExternalStorageState();
                if(Environment.MEDIA_MOUNTED.equals(status)){
                    PublishUtils.takePhoto(activity, Uri.fromFile(mWebImageTemp), REQUEST_WEB_CAMMERA);
                } else{
                    Toast.makeText(mContext, mContext.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
                }
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "cannot take picture", e);
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void postEditor(Message response, String url, String from) {
        mPostResponseMsg = response;
        Activity activity = getActivity();
        if(null != activity) {
            CommunityContext.getInstance().startPost(activity, CommunityContext.getInstance().getSource(), url, from, REQUEST_POST);
        }
    }

    @Override
    public void showPostDelete(String postId) {
        mHandler.sendEmptyMessage(MSG_SHOW_DELETE_MENU);
        mDeletePostId = postId;
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mHasSetTitle = true;
            final android.os.Message msg = mHandler.obtainMessage(MSG_SET_TITLE, title);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean stopRecord() {
        AudioRecordManager.getInstance().stop();
        return true;
    }

    @Override
    public void chooseImage(Message response) {
        mChooseResponseMsg = response;
        createSelectPhotoDialog().show();
    }

    @Override
    public boolean uploadImage(final Message response, String path) {
        showWaitingDialog(mContext.getString(R.string.uploading_head_image));
        CommunityUploadUtils.uploadImageAsyn(CommunityContext.getInstance().getOkHttpClient(), new File(path), mRequestTag, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp calls back on its own thread; toasts and the dialog belong to the main one.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        Toast.makeText(mContext, mContext.getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                        mYdkmanager.response(response, JsonUtils.makeErrorJsonObject());
                    }
                });
            }

            @Override
            public void onResponse(Response response1) throws IOException {
                // Success needs a successful HTTP status and a request on the response; the URL
                // sent to the page is that request's URL, and the body is closed unread before
                // switching threads.
                final boolean ok = response1.isSuccessful() && response1.request() != null;
                final String url = ok ? response1.request().urlString() : null;
                response1.body().close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            mYdkmanager.responseUploadImage(response, url);
                            Toast.makeText(mContext, mContext.getString(R.string.personal_upload_icon_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.personal_upload_icon_fail), Toast.LENGTH_SHORT).show();
                            mYdkmanager.response(response, JsonUtils.makeErrorJsonObject());
                        }
                        dismissWaitingDialog();
                    }
                });
            }
        });

        return true;
    }

    @Override
    public void close(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
        final android.os.Message msg = mHandler.obtainMessage(MSG_FINISH_ACTIVITY);
        mHandler.sendMessageDelayed(msg, 300);
    }

    @Override
    public boolean startRecord() {
        try {
            AudioRecordManager.getInstance().start(new AudioRecordManager.RecorderListener() {
                @Override
                public void onRecordFinish(String fileName) {
                    CommunityFragment.this.mYdkmanager.onVoiceRecordEnd(fileName);
                }
            });
        } catch (Exception ex) {
            Log.w(TAG, "Start record error " + ex);
            return false;
        }

        return true;
    }

    @Override
    public void showReplyEditor(boolean isSilence, String postId, String replyTo, String url, String userName) {
        if (replyTo != null && !replyTo.equals(mReplyTo)) {
            mHandler.sendEmptyMessage(MSG_RESET_REPLY_VIEW);
        }
        mReplyPostId = postId;
        mReplyTo = replyTo;
        mReplyUrl = url;
        mReplyUserName = userName;
        if (isSilence) {
            mHandler.sendEmptyMessage(MSG_SHOW_REPLY);
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_REPLY_COMMENT);
        }
    }

    @Override
    public boolean playVoice(final String voice) {
        stopVoice();
        mReplyView.stopVoicePlaying();
        Activity activity = getActivity();
        if (activity != null) {
            if (CommunityContext.getInstance().startVoice(activity, voice)) {
                mVoiceLocalId = voice;
            } else {
                // method 0 is GET
                FileNeedLoginRequest req = new FileNeedLoginRequest(mContext, 0, voice, new com.android.volley.Response.Listener<File>() {
                    @SuppressWarnings("TryFinallyCanBeTryWithResources")
                    @Override
                    public void onResponse(File file) {
                        // If another thread holds the lock, the downloaded file is not played.
                        if (mPlayerLock.tryLock()) {
                            try {
                                stopVoiceWithoutLock();
                                AACPlayerConfig config = new AACPlayerConfig(file.getAbsolutePath(), false);
                                config.setPlayerCallback(CommunityFragment.this);
                                mPlayer = new AACPlayer(config);
                                mVoiceLocalId = voice;
                                mPlayer.start();
                            } catch (Exception ex) {
                                // A failed player start reports the clip as ended so the page does
                                // not wait for progress.
                                mPlayer = null;
                                mYdkmanager.onVoicePlayEnd(voice);
                                Toast.makeText(mContext, R.string.community_play_voice_error, Toast.LENGTH_LONG).show();
                            } finally {
                                mPlayerLock.unlock();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed download also reports the clip as ended, using the id the page
                        // asked for.
                        mYdkmanager.onVoicePlayEnd(voice);
                        mPlayer = null;
                        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });

                // Cancelling by the voice tag drops an earlier download still in flight, so only
                // the latest requested clip can start.
                getRequestQueue().cancelAll(mVoiceRuestTag);
                req.setTag(mVoiceRuestTag);
                getRequestQueue().add(req);
            }
        }

        return true;
    }

    /**
     * Lazily creates the shared queue from the application context on first use.
     */
    protected synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        return mRequestQueue;
    }

    @Override
    public boolean stopVoice() {
        if (mPlayerLock.tryLock()) {
            try {
                stopVoiceWithoutLock();
            } finally {
                mPlayerLock.unlock();
            }
        }
        return true;
    }

    /**
     * Caller must hold mPlayerLock. The host app gets the first chance to stop the clip and only
     * when it declines is the local player stopped and dropped; either way the page gets
     * onVoicePlayEnd. With no activity or no current id nothing happens.
     */
    private void stopVoiceWithoutLock() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(mVoiceLocalId)) {
                if (CommunityContext.getInstance().stopVoice(activity, mVoiceLocalId)) {
                    mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                } else if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer = null;
                    mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                }
            }
        }
    }

    @Override
    public void showUC() {
        refreshMessageCount(true);
    }

    @Override
    public void showChannel() {
        android.os.Message msg = mHandler.obtainMessage(MSG_SHOW_CHANNEL_MENU);
        DiscoveryData discoveryData = CommunityContext.getInstance().getDiscoveryData();
        if (discoveryData != null && !TextUtils.isEmpty(discoveryData.getText())) {
            if (!TextUtils.equals(discoveryData.getTextId(), PreferenceUtil.getString("community_channel_tip_id", null))) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
        } else {
            msg.arg1 = 0;
        }

        mHandler.sendMessage(msg);
    }

    /**
     * Hides the hint at once. For a logged-in user the id is saved only when the server answers
     * error 0, so after a failed call showChannel can show the hint again; logged-out users have
     * the id saved locally straight away.
     */
    private void markChannelAsRead() {
        final DiscoveryData discoveryData = CommunityContext.getInstance().getDiscoveryData();
        if (discoveryData != null && !TextUtils.isEmpty(discoveryData.getText())) {
            if (!TextUtils.equals(discoveryData.getTextId(), PreferenceUtil.getString("community_channel_tip_id", null))) {
                mChannelHint.setVisibility(View.GONE);
                refreshMenu();
                final String msgId = discoveryData.getTextId();
                if (CommunityContext.getInstance().isLogin()) {
                    String url = UrlUtils.getUrl(String.format("http://api.community.example/message/markread?userid=%s&messageid=%s&app=forum", CommunityContext.getInstance().getUserInfo().getUserId(), msgId), CommunityContext.getInstance().getCommonInfoMap());
                    // method 1 is POST
                    StringNeedLoginRequest request = new StringNeedLoginRequest(1, String.format(url, msgId), new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject res = new JSONObject(response);
                                    int error = res.optInt("error", 1);
                                    if (error == 0) {
                                        PreferenceUtil.putString("community_channel_tip_id", msgId);
                                    }
                                } catch (JSONException e) {
                                    Log.w(TAG, "markread post response string format error!");
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                    request.setTag(mRequestTag);
                    getRequestQueue().add(request);
                } else {
                    PreferenceUtil.putString("community_channel_tip_id", msgId);
                }
            }
        }
    }

    @Override
    public void login(Message msg) {
        login(msg, null);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        mSwipeToLoadLayout.setRefreshEnabled(enabled);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeToLoadLayout.setRefreshing(refreshing);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        mSwipeToLoadLayout.setLoadMoreEnabled(enabled);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        mSwipeToLoadLayout.setLoadingMore(loadingMore);
    }


    /**
     * A null response, as passed by checkLogin, means no page message is answered; the tips
     * default to the community login string.
     */
    private void login(Message response, String loginTips) {
        mLoginResponseMsg = response;
        Activity activity = getActivity();
        if(null != activity) {
            String tips = TextUtils.isEmpty(loginTips) ? activity.getString(R.string.login_before_visit_community) : loginTips;
            CommunityContext.getInstance().login(activity, REQUEST_LOGIN, tips);
        }
    }

    @Override
    public void share(Message response, ShareInfo shareInfo) {
        if (shareInfo.isSilence()) {
            mSilenceShareResponseMsg = response;
            mShareInfo = shareInfo;
            mHandler.sendEmptyMessage(MSG_SHOW_SHARE_MENU);
        } else {
            Activity activity = getActivity();
            mShareResponseMsg = response;
            if(null != activity) {
                CommunityContext.getInstance().share(activity, REQUEST_SHARE, shareInfo);
            }
        }
    }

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
     * Empty ids are ignored. On error 0 the user sees success, the activity finishes 1 s later and
     * a statistic is logged; a missing error field defaults to 1, so it and any other code or an
     * unparsable body show the failure toast, and a null body shows nothing.
     */
    private void deletePost(final String postId) {
        if (!TextUtils.isEmpty(postId)) {
            String url = "http://forum.community.example/wenda/action/delete/post?id=" + postId;
            // method 1 is POST
            StringNeedLoginRequest request = new StringNeedLoginRequest(1, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject res = new JSONObject(response);
                            int error = res.optInt("error", 1);
                            if (error == 0) {
                                Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 1000);

                                Stats.doCommunityStatistics(CommunityLogUtil.getLogStringByUrl(getWebView().getUrl()), "comm_post_delete", null, null, null, CommunityContext.getInstance().getSource(), null, postId);
                                return;
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "Delete post response string format error!");
                        }

                        Toast.makeText(mContext, R.string.delete_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            });
            request.setTag(mRequestTag);
            getRequestQueue().add(request);
        }
    }

    /**
     * When logged out, starts login without a page message and returns false so the caller stops.
     */
    private boolean checkLogin(String loginTips) {
        if(!CommunityContext.getInstance().isLogin()) {
            login(null, loginTips);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Activity activity = getActivity();
        // The cropper answers every crop with 203 (REQUEST_PUBLISH_CROP), also the page's.
        if (requestCode == REQUEST_PUBLISH_CROP && mWebCropping) {
            requestCode = REQUEST_WEB_CROP;
        }
        // Recomputed on every result. A page gallery pick (32, OK) sets it true and starts a crop
        // with 203; that crop's 203 then becomes 30 and is answered to the page, and the flag
        // falls back to false.
        mWebCropping = resultCode == Activity.RESULT_OK && (requestCode == REQUEST_WEB_CAMMERA || requestCode == REQUEST_WEB_GALLERY);
        // The page is answered even when login was cancelled, with login false; on success cookies
        // are synced so the WebView sees the new session.
        if (REQUEST_LOGIN == requestCode) {
            UserInfo userInfo = new UserInfo();
            if (resultCode == Activity.RESULT_OK && CommunityContext.getInstance().isLogin()) {
                userInfo.setLogin(true);
                userInfo.setUserAvatar(CommunityContext.getInstance().getUserInfo().getUserImageUrl());
                userInfo.setUserName(CommunityContext.getInstance().getUserInfo().getNickName());
                CommunityContext.getInstance().synCookies(getWebView(), mUrl);
            } else {
                userInfo.setLogin(false);
            }
            
            if(null != mLoginResponseMsg) {
                mYdkmanager.responseLogin(mLoginResponseMsg, userInfo);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A page camera shot is cropped straight into mWebImageSave with the web crop
                // code, so mWebCropping is not needed for it.
                case REQUEST_WEB_CAMMERA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        if (activity != null) {
                            PublishUtils.cropImage(activity, mWebImageTemp.getAbsolutePath(), mWebImageSave.getAbsolutePath(), REQUEST_WEB_CROP);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The absolute path of a File is non-empty, so the list normally holds the one
                // saved crop path.
                case REQUEST_WEB_CROP:
                    String path = mWebImageSave.getAbsolutePath();
                    if(null != mChooseResponseMsg) {
                        ArrayList<String> imageIds = new ArrayList<String>();
                        if(!TextUtils.isEmpty(path)) {
                            imageIds.add(path);
                        }
                        mYdkmanager.responseChooseImage(mChooseResponseMsg, imageIds);
                    }
                    break;
                case REQUEST_WEB_GALLERY:
                    if (result.getData() != null && activity != null) {
                        PublishUtils.cropImage(activity, result.getData(), mWebImageSave.getAbsolutePath(), REQUEST_PUBLISH_CROP);
                    }
                    break;
                // The reply editor's camera and gallery flows end in REQUEST_PUBLISH_CROP, which
                // puts the cropped image into the editor.
                case REQUEST_PUBLISH_CAMARA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        if (activity != null) {
                            PublishUtils.cropImage(activity, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(), REQUEST_PUBLISH_CROP);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_PUBLISH_GALLERY:
                    if (result.getData() != null && activity != null) {
                        PublishUtils.cropImage(activity, result.getData(), mImageSave.getAbsolutePath(), REQUEST_PUBLISH_CROP);
                    }
                    break;
                case REQUEST_PUBLISH_CROP:
                    mReplyView.setImage(mImageSave);
                    break;
                case REQUEST_POST:
                    if(Activity.RESULT_OK == resultCode && null != result) {
                        mYdkmanager.responsePost(mPostResponseMsg, result.getStringExtra("post_id"));
                    }
                    break;
                // The non-silent share message is preferred and the silent one used only when it
                // is absent; only the non-silent slot is cleared afterwards.
                case REQUEST_SHARE:
                    if(null != result) {
                        Message response = mShareResponseMsg;
                        if(null == mShareResponseMsg) {
                            response = mSilenceShareResponseMsg;
                        }
                        if(null != response) {
                            CommunityContext.getInstance().onShareResult(result, mYdkmanager, response, getWebView().getUrl(), mReplyPostId, CommunityContext.getInstance().getSource());
                            mShareResponseMsg = null;
                        }
                    }
                    break;
                default:
                    if(activity != null) {
                        CommunityContext.getInstance().onActivityResult(activity, requestCode, resultCode, result);
                    }
                    break;
            }
        }
    }

    private File createImageTemp() {
        return new File(mContext.getFilesDir(), String.valueOf(System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Sends the current clip id, the assumed duration and elapsed ms to the page.
     */
    private void notifyVoiceProgress(float currentTime) {
        mYdkmanager.onVoicePlayProgress(mVoiceLocalId, mVoiceDuration, currentTime);
    }

    /**
     * Player callbacks only post handler messages, leaving the timing and page calls to the
     * handler.
     */
    @Override
    public void playerStarted() {
        mHandler.sendEmptyMessage(MSG_START_VOICE_COUNT);
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {

    }

    @Override
    public void playerStopped(int perf) {
        mHandler.sendEmptyMessage(MSG_STOP_VOICE_COUNT);
    }

    @Override
    public void playerException(Throwable throwable) {
        Log.w(TAG, throwable);
        mHandler.sendEmptyMessage(MSG_STOP_VOICE_COUNT);
    }

    /**
     * Returns true when back was used here: an editor in any status other than 1 is minimized
     * (dropping an empty draft's target), and a draft with content asks before leaving; otherwise
     * tryGoBack, which returns false.
     */
    public boolean onBackPressed() {
        if (mReplyView.getDisplayStatus() != 1) {
            if (!mReplyView.hasContent(true)) {
                cleanReplyData();
            }
            mReplyView.minimize();
            return true;
        } else if (mReplyView.hasContent(true)) {
            showCancelDialog();
            return true;
        }

        return tryGoBack();
    }

    /**
     * Drops the reply target and switches the hint back to the default. A reply URL holding
     * replyTo=123 becomes replyTo=0, so a later reply goes to the post itself.
     */
    private void cleanReplyData() {
        mReplyTo = null;
        mReplyView.clean();
        mReplyUserName = null;
        if (!TextUtils.isEmpty(mReplyUrl) && mReplyUrl.contains("replyTo=")) {
            mReplyUrl = UrlUtils.replaceParams(mReplyUrl, "replyTo", "0");
        }
        setupCommentHint();
    }

    /**
     * Stops playback, then either opens mGoBackUrl and finishes 500 ms later, or finishes now;
     * returns false in both cases.
     */
    private boolean tryGoBack() {
        stopVoice();
        if(!TextUtils.isEmpty(mGoBackUrl)) {
            CommunityContext.getInstance().startCommunity(mContext, CommunityContext.getInstance().getSource(), mGoBackUrl, null);
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
        } else {
            finish();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        PlayerObserver.getInstance().unregisterListener(mPlayerStatusListener);
        AudioRecordManager.getInstance().shutdown();
        mYdkmanager.onDestroy();

        getRequestQueue().cancelAll(mRequestTag);
        mReplyView.setReplyListener(null);
        mReplyView.setAudioPlayerActionListener(null);
        mReplyView.setAudioRecorderActionListener(null);
        mReplyView.setImageSelectorActionListener(null);
        mReplyView.clean();

        Activity activity = getActivity();
        if (null != activity && activity.isFinishing()) {
            mYdkmanager.onDestroy();
            mCallback.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * Removing the WebView from its parent when the view hierarchy is destroyed.
     */
    private void destroyWebView() {
        WebView webView = getWebView();
        if(null != webView) {
            ViewGroup parent = (ViewGroup)webView.getParent();
            parent.removeView(webView);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = mYdkmanager.gson();
        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());
        outState.putString("webImageTemp", mWebImageTemp.getAbsolutePath());
        outState.putString("webImageSave", mWebImageSave.getAbsolutePath());
        outState.putString("loginResponseMsg", mLoginResponseMsg == null ? null : gson.toJson(mLoginResponseMsg));
        outState.putString("shareResponseMsg", mShareResponseMsg == null ? null : gson.toJson(mShareResponseMsg));
        outState.putString("silenceShareResponseMsg", mSilenceShareResponseMsg == null ? null : gson.toJson(mSilenceShareResponseMsg));
        outState.putString("postResponseMsg", mPostResponseMsg == null ? null : gson.toJson(mPostResponseMsg));
        outState.putString("chooseResponseMsg", mChooseResponseMsg == null ? null : gson.toJson(mChooseResponseMsg));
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
        outState.putString("source", CommunityContext.getInstance().getSource());
        outState.putString("url", mUrl);
        outState.putString("goBackUrl", mGoBackUrl);
    }

    /**
     * Applies a saved or pending MenuStatus to whichever items exist; a null status changes
     * nothing.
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

            if (mChannelMenu != null) {
                mChannelMenu.setVisible(menuStatus.channelMenuVisible);
            }

            if (mChannelHint != null) {
                mChannelHint.setVisibility(menuStatus.channelHint ? View.VISIBLE : View.GONE);
            }

            if (mShareAuthorMenu != null) {
                mShareAuthorMenu.setVisible(menuStatus.shareAuthorMenuVisible);
            }
        }
    }

    /**
     * The snapshot must come first: invalidating leads to onPrepareOptionsMenu, which reapplies
     * mMenuState, and an older state there would undo the change just made.
     */
    private void refreshMenu() {
        mMenuState = getMenuStatus();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Items that do not exist leave their fields at defaults: null text, 0 count, false
     * visibility.
     */
    private MenuStatus getMenuStatus() {
        MenuStatus menuStatus = new MenuStatus();
        if (mCommentNum != null) {
            menuStatus.commentNum = mCommentNum.getText().toString();
        }
        if (mUCNum != null) {
            menuStatus.ucNum = mUCNum.getBadgeCount();
        }
        if (mCommentNum != null) {
            menuStatus.commentMenuVisible = mCommentMenu.isVisible();
        }
        if (mUCMenu != null) {
            menuStatus.ucMenuVisible = mUCMenu.isVisible();
        }

        if (mShareNotAuthorMenu != null) {
            menuStatus.shareNotAuthorMenuVisible = mShareNotAuthorMenu.isVisible();
        }

        if (mMoreMenu != null) {
            menuStatus.moreMenuVisible = mMoreMenu.isVisible();
        }

        if (mChannelMenu != null) {
            menuStatus.channelMenuVisible = mChannelMenu.isVisible();
        }

        if (mChannelHint != null) {
            menuStatus.channelHint = mChannelHint.getVisibility() == View.VISIBLE;
        }

        if (mShareAuthorMenu != null) {
            menuStatus.shareAuthorMenuVisible = mShareAuthorMenu.isVisible();
        }
        return menuStatus;
    }

    /**
     * Serializable so it can be kept in the saved-state Bundle and deferred until the menu is
     * built.
     */
    static class MenuStatus implements Serializable {

        private static final long serialVersionUID = 3339669201373780938L;
        public String commentNum;
        public int ucNum;

        public boolean commentMenuVisible;
        public boolean ucMenuVisible;
        public boolean shareNotAuthorMenuVisible;
        public boolean moreMenuVisible;
        public boolean channelMenuVisible;
        public boolean channelHint;
        public boolean shareAuthorMenuVisible;
    }

    /**
     * Restores paths, pending messages and the reply target after recreation, or picks random temp
     * names and reads url and goBackUrl from the arguments on a fresh start; either way mUrl is
     * loaded with the source appended.
     */
    protected void initData(Bundle savedInstanceState) {

        if (null != savedInstanceState) {
            Gson gson = mYdkmanager.gson();
            mImageTemp = new File(savedInstanceState.getString("imageTemp"));
            mImageSave = new File(savedInstanceState.getString("imageSave"));
            mWebImageTemp = new File(savedInstanceState.getString("webImageTemp"));
            mWebImageSave = new File(savedInstanceState.getString("webImageSave"));
            mLoginResponseMsg = gson.fromJson(savedInstanceState.getString("loginResponseMsg"), Message.class);
            mShareResponseMsg = gson.fromJson(savedInstanceState.getString("shareResponseMsg"), Message.class);
            mSilenceShareResponseMsg = gson.fromJson(savedInstanceState.getString("silenceShareResponseMsg"), Message.class);
            mPostResponseMsg = gson.fromJson(savedInstanceState.getString("postResponseMsg"), Message.class);
            mChooseResponseMsg = gson.fromJson(savedInstanceState.getString("chooseResponseMsg"), Message.class);
            mReplyPostId = savedInstanceState.getString("replyPostId");
            mReplyTo = savedInstanceState.getString("replyTo");
            mReplyUrl = savedInstanceState.getString("replyUrl");
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("shareInfo");
            mDeletePostId = savedInstanceState.getString("deletePostId");
            mUploadedImageUrl = savedInstanceState.getString("imageUrl");
            mUploadedAudioUrl = savedInstanceState.getString("audioUrl");
            mRequestTag = savedInstanceState.getString("requestTag");
            mMenuState = (MenuStatus) savedInstanceState.getSerializable("menuStatus");

            // A crop saved before recreation is put back into the editor.
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }

            mHasSetTitle = savedInstanceState.getBoolean("hasSetTitle", false);
            String source = savedInstanceState.getString("source");
            if (!TextUtils.isEmpty(source)) {
                CommunityContext.getInstance().setSource(source);
            }

            mUrl = savedInstanceState.getString("url");
            mGoBackUrl = savedInstanceState.getString("goBackUrl");
        } else {
            mImageTemp = new File(PublishUtils.getExternalTempPath(mContext), PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getExternalTempPath(mContext), PublishUtils.getRandomFileName());
            mWebImageTemp = new File(PublishUtils.getExternalTempPath(mContext), PublishUtils.getRandomFileName());
            mWebImageSave = new File(PublishUtils.getExternalTempPath(mContext), PublishUtils.getRandomFileName());
            Bundle arg = getArguments();
            if(null != arg) {
                mUrl = arg.getString("url");
                mGoBackUrl = arg.getString("goBackUrl");
            }
        }

        if(null != mUrl) {
            // Cookies are synced before the load so the first request already carries the login.
            mUrl = appendSource(mUrl, CommunityContext.getInstance().getSource());
            CommunityContext.getInstance().synCookies(getWebView(), mUrl);
            getWebView().loadUrl(mUrl);
        }
        // Registered in onResume and unregistered in onDestroy; a stop from the shared player
        // observer reports the current clip as ended.
        mPlayerStatusListener = new IPlayerStatusListener() {
            @Override
            public void onPlay() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {
                if (mYdkmanager != null && !TextUtils.isEmpty(mVoiceLocalId)) {
                    mYdkmanager.onVoicePlayEnd(mVoiceLocalId);
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.activity_community_web, menu);
        mUCMenu = menu.findItem(R.id.uc);
        mShareNotAuthorMenu = menu.findItem(R.id.share_not_author);
        mShareAuthorMenu = menu.findItem(R.id.share);
        mCommentMenu = menu.findItem(R.id.comments_num);
        mMoreMenu = menu.findItem(R.id.more);
        mChannelMenu = menu.findItem(R.id.channel);
        View commentMenuView = MenuItemCompat.getActionView(mCommentMenu);
        mCommentNum = (TextView) commentMenuView.findViewById(R.id.comments_num_text);
        View ucMenuView = MenuItemCompat.getActionView(mUCMenu);
        mUCNum = (CommunityBadgeView) ucMenuView.findViewById(R.id.uc_num);
        mUCNum.setCountLimit(99);
        View channelMenuView = MenuItemCompat.getActionView(mChannelMenu);
        mChannelHint = channelMenuView.findViewById(R.id.channel_hint);
        commentMenuView.setOnClickListener(this);
        ucMenuView.setOnClickListener(this);
        channelMenuView.setOnClickListener(this);
        mUCMenu.setVisible(false);
        mShareAuthorMenu.setVisible(false);
        mShareNotAuthorMenu.setVisible(false);
        mShareAuthorMenu.setVisible(false);
        mCommentMenu.setVisible(false);
        mMoreMenu.setVisible(false);
        mChannelMenu.setVisible(false);
        mMenuCreated = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem address = menu.findItem(R.id.show_address);
        if (address != null) {
            if (CommunityContext.getInstance().isDebug()) {
                address.setVisible(true);
            } else {
                address.setVisible(false);
            }

            restoreMenuStatus(mMenuState);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.comments_num == view.getId()) {
            mYdkmanager.gotoHotReplies();
        } else if (R.id.uc == view.getId()) {
            if(!CommunityContext.getInstance().startMessageCenter(getActivity())) {
                mYdkmanager.onUCAction();
            }
        } else if (R.id.channel == view.getId()) {
            mYdkmanager.onChannelAction();
            markChannelAsRead();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (R.id.show_address == itemId) {
            showAddressDialog();
        } else if (R.id.comments_num == itemId) {
            mYdkmanager.gotoHotReplies();
        } else if (R.id.share_not_author == itemId || R.id.share == itemId) {
            Activity activity = getActivity();
            if (null != activity && null != mShareInfo) {
                CommunityContext.getInstance().share(activity, REQUEST_SHARE, mShareInfo);
                Stats.doCommunityShareStatistics(CommunityLogUtil.getLogStringByUrl(getWebView().getUrl()), "comm_post_share_click", mReplyPostId, null, CommunityContext.getInstance().getSource());
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else if (R.id.uc == itemId) {
            mYdkmanager.onUCAction();
        } else if (R.id.delete == itemId) {
            deletePost(mDeletePostId);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Adds a source parameter before any fragment unless one is present. With source s,
     * "p?a=1#top" becomes "p?a=1&source=s#top" and "p" becomes "p?source=s"; an empty source or
     * null url returns the url unchanged, and only the part up to a second '#' is kept.
     */
    public String appendSource(String url, String source) {
        if (!TextUtils.isEmpty(source) && url != null && (!url.contains("&source=") && !url.contains("?source="))) {
            StringBuilder sb = new StringBuilder();
            String split;
            if (url.contains("?")) {
                split = "&source=";
            } else {
                split = "?source=";
            }

            String[] segments = url.split("#");
            sb.append(segments[0]);
            sb.append(split);
            sb.append(source);
            if (segments.length > 1) {
                sb.append("#");
                sb.append(segments[1]);
            }

            url = sb.toString();
        }

        return url;
    }
    @Override
    public void onResume() {
        super.onResume();
        CommunityLogUtil.startUse();
        if (mUCMenu != null && mUCMenu.isVisible()) {
            refreshMessageCount(false);
        }

        mStartTime = System.currentTimeMillis();
        if (mVisibilityChangeUtil != null) {
            mVisibilityChangeUtil.setUserVisibleHint(getUserVisibleHint());
        }

        PlayerObserver.getInstance().registerListener(mPlayerStatusListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        CommunityLogUtil.endUse();
        String url = getWebView().getUrl();
        Stats.doCommunityStatistics(CommunityLogUtil.getLogStringByUrl(url), "community_exsit", CommunityContext.getInstance().getSource());
        long now = System.currentTimeMillis();
        Stats.doTimingCommunityStatistics(CommunityLogUtil.getLogStringByUrl(url), now - mStartTime, null, null, CommunityLogUtil.getContentUrl(url), null, null, CommunityContext.getInstance().getSource());
        if (mVisibilityChangeUtil != null) {
            mVisibilityChangeUtil.setUserVisibleHint(false);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mVisibilityChangeUtil != null) {
            mVisibilityChangeUtil.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Only posts a message, so it can be called from the AsyncTask's background thread.
     */
    private void showMessageCount(int count) {
        android.os.Message mes = mHandler.obtainMessage();
        mes.what = MSG_SHOW_UC_MENU;
        mes.arg1 = count;
        mHandler.sendMessage(mes);
    }

    /**
     * The response is parsed into the shared DiscoveryData on an AsyncTask thread and the count
     * posted back; an empty body changes nothing. A failed request shows the cached count only
     * when useCache is true.
     */
    private void refreshMessageCount(final boolean useCache) {
        RequestQueue queue = getRequestQueue();
        if (queue != null) {
            // method 0 is GET
            StringNeedLoginRequest request = new StringNeedLoginRequest(0, "http://api.community.example/message/faxian?app=forum", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    if (!TextUtils.isEmpty(response)) {
                        new AsyncTask<String, Void, Void>() {
                            @Override
                            protected Void doInBackground(String... params) {
                                DiscoveryData discoveryData = CommunityContext.getInstance().getDiscoveryData();

                                try {
                                    discoveryData.update(new JSONObject(response).getString("forum"));
                                    final int count = discoveryData.getCount();
                                    showMessageCount(count);
                                } catch (JSONException e) {
                                    Log.e(TAG, "refreshMessageCount", e);
                                }

                                return null;
                            }

                        }.execute();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (useCache) {
                        showMessageCount(CommunityContext.getInstance().getDiscoveryData().getCount());
                    }

                    Log.e("DiscoveryDataStore", "error occurred while updating data", error);
                }
            });
            request.setTag(mRequestTag);
            queue.add(request);
        }
    }

    private void showAddressDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            final EditText editText = new EditText(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(editText);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    String url = editText.getText().toString();
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }

                    url = appendSource(url, CommunityContext.getInstance().getSource());
                    mWebView.loadUrl(url);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            try {
                builder.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void doReply() {
        if (mReplyTask == null && checkLogin(mContext.getString(R.string.login_before_reply))) {
            boolean hasContent = mReplyView.hasContent(true);
            if (hasContent) {
                mReplyTask = new ReplyTask(this, mReplyPostId, mReplyTo, mReplyView.getImage(), mReplyView.getAudio(), mReplyView.getComment().trim());
                mReplyTask.execute();
                showWaitingDialog(mContext.getString(R.string.sending_reply));
            } else {
                Toast.makeText(mContext, R.string.provide_content_before_send, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {
        mMaskView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);

    }

    /**
     * Keeps a single waiting dialog: nothing new is shown while one is up, and without an activity
     * nothing is shown. The dialog is shown first and then given the custom layout with a
     * transparent background.
     */
    private void showWaitingDialog(String message) {
        Activity activity = getActivity();
        if (activity != null && (mWaitingDialog == null || !mWaitingDialog.isShowing())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            mWaitingDialog = builder.setCancelable(false).show();
            mWaitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mWaitingDialog.setContentView(R.layout.dialog_waiting);
            TextView messageText = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
            messageText.setText(message);
        }
    }

    private void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Count arrives as arg1 and becomes the comment menu text.
     */
    @Override
    public void showReplyInfo(int count) {
        android.os.Message msg = new android.os.Message();
        msg.what = MSG_UPDATE_REPLY_INFO;
        msg.arg1 = count;
        mHandler.sendMessage(msg);
    }

    /**
     * Run after a successful reply: forgets uploaded URLs and the reply target, clears the editor
     * and minimizes it.
     */
    private void resetReplyView() {
        mUploadedAudioUrl = null;
        mUploadedImageUrl = null;
        cleanReplyData();
        mReplyView.minimize();
    }

    @Override
    public void onPhotoTake() {
        Activity activity = getActivity();
        if (activity != null) {
            PublishUtils.takePhoto(activity, Uri.fromFile(mImageTemp), REQUEST_PUBLISH_CAMARA);
        }
    }

    @Override
    public void onImageSelect() {
        Activity activity = getActivity();
        if(activity != null) {
            PublishUtils.selectImage(activity, REQUEST_PUBLISH_GALLERY);
        }
    }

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
        UrlUtils.enableScreenAlwaysOn(getActivity(), true);
    }

    @Override
    public void onRecordStop() {
        UrlUtils.enableScreenAlwaysOn(getActivity(), false);
    }

    @Override
    public void onAudioPlay() {
        stopVoice();
    }

    @Override
    public void onAudioStop() {
    }

    /**
     * Asks before discarding a draft; confirming hides the keyboard and finishes the activity.
     * Only one such dialog is shown at a time.
     */
    private void showCancelDialog() {
        Activity activity = getActivity();
        if (activity != null && (mCancelDialog == null || !mCancelDialog.isShowing())) {
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.community_dialog_posts_cancel_tips, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView title = (TextView) dialogView.findViewById(R.id.title);
            TextView msg = (TextView) dialogView.findViewById(R.id.msg);
            title.setText(mContext.getString(R.string.community_post_edit_drop_title));
            msg.setText(mContext.getString(R.string.community_post_edit_drop_tips));
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PublishUtils.hideSoftInputMethod(mContext, mRootView);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mCancelDialog = builder.create();
            try {
                mCancelDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Uploads the reply's image and audio, then posts the content, reporting the first failing
     * stage as one of the negative codes. It holds the fragment weakly; a null result means the
     * fragment was gone when work began.
     */
    static class ReplyTask extends AsyncTask<Void, Void, Integer> {

        private static final int NETWORK_ERROR = -10;
        private static final int COMM_POST_TOO_MANY_ONE_DAY = -7;
        private static final int CONTENT_UPLOAD_FORBIDDEN = -6;
        private static final int CONTENT_UPLOAD_DUPLICATE = -5;
        private static final int CONTENT_UPLOAD_TOO_FREQUENT = -4;
        private static final int CONTENT_UPLOAD_FAIL = -3;
        private static final int IMAGE_UPLOAD_FAIL = -2;
        private static final int AUDIO_UPLOAD_FAIL = -1;
        private static final Integer SUCCESS = 0;
        private String postId;
        private String replyTo;
        private File localAudioPath;
        private File localImagePath;
        private String content;
        private long audioLength;
        private WeakReference<CommunityFragment> activityReference;

        public ReplyTask(CommunityFragment context, String postId, String replyTo, File localImagePath, File localAudioPath, String content) {
            this.postId = postId;
            this.replyTo = replyTo;
            this.localImagePath = localImagePath;
            this.localAudioPath = localAudioPath;
            this.content = content;
            this.activityReference = new WeakReference<CommunityFragment>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommunityFragment replyActivity = this.activityReference.get();
            if (replyActivity != null) {
                this.audioLength = replyActivity.mReplyView.getAudioLength();
            }
        }

        @Override
        public Integer doInBackground(Void... params) {
            CommunityFragment activity = this.activityReference.get();
            if (activity == null) {
                return null;
            }

            String resultUrl;
            Map<String, String> newContent;
            // Skipped when a URL is already stored, so a retry after a later failure reuses the
            // upload; an exception caused by a Volley network or no-connection error maps to
            // NETWORK_ERROR.
            if (localImagePath != null && TextUtils.isEmpty(activity.mUploadedImageUrl)) {
                try {
                    resultUrl = CommunityUploadUtils.uploadImage(CommunityContext.getInstance().getOkHttpClient(), localImagePath, activity.mRequestTag);
                    if (TextUtils.isEmpty(resultUrl)) {
                        return IMAGE_UPLOAD_FAIL;
                    } else {
                        activity.mUploadedImageUrl = resultUrl;
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Upload audio fail..., msg = " + ex.toString());
                    Throwable cause = ex.getCause();
                    if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                        return NETWORK_ERROR;
                    }
                    return IMAGE_UPLOAD_FAIL;
                }
            }

            if (localAudioPath != null && TextUtils.isEmpty(activity.mUploadedAudioUrl)) {
                try {
                    resultUrl = CommunityUploadUtils.uploadAudio(activity.mContext, CommunityContext.getInstance().getOkHttpClient(),
                            localAudioPath, activity.mRequestTag);
                    if (TextUtils.isEmpty(resultUrl)) {
                        return AUDIO_UPLOAD_FAIL;
                    } else {
                        activity.mUploadedAudioUrl = resultUrl;
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Upload audio fail..., msg = " + ex.toString());
                    Throwable cause = ex.getCause();
                    if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                        return NETWORK_ERROR;
                    }
                    return AUDIO_UPLOAD_FAIL;
                }
            }

            // Built from the stored URLs, so media uploaded on an earlier attempt are included.
            newContent = this.buildContent(this.postId, this.replyTo, activity.mUploadedImageUrl, activity.mUploadedAudioUrl, audioLength, this.content, activity.mReplyUrl);

            try {
                String url;
                // Falls back to the default reply endpoint when the page gave no reply URL.
                if (TextUtils.isEmpty(activity.mReplyUrl)) {
                    url = "http://forum.community.example/wenda/action/addreply";
                } else {
                    url = activity.mReplyUrl;
                }
                String response = CommunityUploadUtils.uploadContent(CommunityContext.getInstance().getOkHttpClient(), url, newContent, activity.mRequestTag);
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A missing error field reads as -1 and, like any code outside 0 to 5 or
                        // an unparsable body, ends as CONTENT_UPLOAD_FAIL. On 0 the page gets the
                        // new reply id and the local media files are deleted.
                        int error = jsonObj.optInt("error", -1);
                        if (error == 0) {
                            activity.mYdkmanager.onReply(jsonObj.optString("id"));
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
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                Log.w(TAG, "Upload audio fail..., msg = " + ex.toString());
                Throwable cause = ex.getCause();
                if (cause instanceof NetworkError || cause instanceof NoConnectionError) {
                    return NETWORK_ERROR;
                }
                return CONTENT_UPLOAD_FAIL;
            }

            return CONTENT_UPLOAD_FAIL;
        }

        @Override
        public void onPostExecute(Integer result) {
            CommunityFragment activity = this.activityReference.get();
            if (activity != null) {
                if (result == null) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_reply_failure), Toast.LENGTH_SHORT)
                            .show();
                } else if (result == NETWORK_ERROR) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_network_error), Toast.LENGTH_SHORT)
                            .show();
                } else if (result == AUDIO_UPLOAD_FAIL) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_upload_audio_failure),
                            Toast.LENGTH_SHORT).show();
                } else if (result == IMAGE_UPLOAD_FAIL) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_upload_img_failure),
                            Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_FAIL) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_reply_failure),
                            Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_TOO_FREQUENT) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_reply_frequent),
                            Toast.LENGTH_SHORT).show();
                } else if (result == CONTENT_UPLOAD_DUPLICATE) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_duplicate), Toast.LENGTH_SHORT)
                            .show();
                } else if (result == CONTENT_UPLOAD_FORBIDDEN) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_forbidden), Toast.LENGTH_SHORT)
                            .show();
                } else if (result == COMM_POST_TOO_MANY_ONE_DAY) {
                    Toast.makeText(activity.mContext, activity.getString(R.string.comm_post_too_many_one_day), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    activity.resetReplyView();
                    Toast.makeText(activity.mContext, R.string.reply_success, Toast.LENGTH_SHORT).show();
                    Stats.doCommunityStatistics("new_post", "comm_post_reply", CommunityLogUtil.getPostStyle(localImagePath, localAudioPath, content), null, String.valueOf(audioLength), CommunityContext.getInstance().getSource(), null, postId);
                }

                activity.mReplyTask = null;
                activity.dismissWaitingDialog();
            }
        }

        @Override
        public void onCancelled() {
            if (this.activityReference.get() != null) {
                this.activityReference.get().mReplyTask = null;
                super.onCancelled();
            }
        }

        /**
         * Newlines become <br/> and media are appended as tags. Content "hi\nyou" with image URL u
         * gives "hi<br/>you<br/><img src="u"/>"; with no replyTo, replyTo is sent as "0" unless
         * the reply URL already carries a replyTo parameter.
         */
        private HashMap<String, String> buildContent(String postId, String replyTo, String imageUrl, String audioUrl, long audioLength, String orginalContent, String url) {
            StringBuilder builder = new StringBuilder();
            HashMap<String, String> newContent = new HashMap<String, String>();
            builder.append(orginalContent.replace("\n", "<br/>"));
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

            newContent.put("content", builder.toString());
            if (!TextUtils.isEmpty(postId)) {
                newContent.put("postId", postId);
            }

            if (!TextUtils.isEmpty(replyTo)) {
                newContent.put("replyTo", replyTo);
            } else {
                if (TextUtils.isEmpty(url) || !url.contains("replyTo=")) {
                    newContent.put("replyTo", "0");
                }
            }

            return newContent;
        }


    }

    class CommunityWebViewClient extends WebViewClient {
        private String mLastFinishedUrl;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(mVisibilityChangeUtil != null) {
                mVisibilityChangeUtil.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final String title = view.getTitle();
            if (!TextUtils.isEmpty(title) && !mHasSetTitle) {
                setTitleCompat(title);
            }

            if (mVisibilityChangeUtil != null) {
                mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
            }

            CommunityContext.getInstance().onPageFinished(view, url, mLastFinishedUrl);
            mLastFinishedUrl = url;

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals(mUrl)) {
                if (!CommunityContext.getInstance().shouldOverrideUrlLoading(view, url, CommunityContext.getInstance().getSource())) {
                    final Activity activity = getActivity();
                    if (null != activity) {
                        CommunityContext.getInstance().startCommunity(activity, CommunityContext.getInstance().getSource(), url, null);
                    } else {
                        CommunityContext.getInstance().startCommunity(mContext, CommunityContext.getInstance().getSource(), url, null);
                    }
                }

                return true;
            } else {
                mHasSetTitle = false;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert is shown as a dialog that cannot be cancelled, so the page's alert returns
            // when OK is tapped.
            new AlertDialog.Builder(view.getContext()).setTitle("javaScript dialog").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != mOrientation) {
            mYdkmanager.onOrientationChange();
            mOrientation = newConfig.orientation;
        }
    }
}

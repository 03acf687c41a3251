/*
 * Shows one morning or evening practice item: a WebView loads its content page, and an audio
 * player appears once the item's audio file exists locally. The item comes from the intent, and a
 * saved database record gives the scroll offset and playback position to restore. Without the
 * audio file, the button opens a dialog that downloads it through the shared DownloadManager, then
 * saves the record and starts playback. On back press the current scroll and audio positions are
 * written back to the record. Between onResume and onPause a timer advances a timed task through
 * TaskManager once per second.
 */
package com.youdao.cet.activity.morningPractice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.DownloadManager;
import com.youdao.cet.databinding.ViewTaskProgressBinding;
import com.youdao.cet.db.DBPracticeUtils;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;
import com.youdao.cet.model.morningPractice.PracticeSimpleItem;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.AudioPlayerView;
import com.youdao.tools.PreferenceUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description :晨读晚练详情界面
 * 主要有webview的相关设置，音频的播放等
 */
public class MorningPracticeDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read from the "pref_cet_chose" preference: 0 selects the CET4 file folder, any other value
     * the CET6 folder, in checkLocalAudio.
     */
    private int type;
    private String parentFolder;                            //文件上级目录
    private Context mContext;
    private PracticeSimpleItem practiceSimpleItem = null;
    private boolean isAudioDownload = false;                //音频是否下载
    private MorningPracticeInfoItem morningPracticeInfoItem;//与活动界面的传值
    /**
     * Tells onPause whether the leave is not a back press; onBackPressed clears it so onPause
     * skips pausing, and onPause sets it back to true every time.
     */
    private boolean isBack2Home = true;
    /**
     * Set by the WebView error callbacks and cleared only by the reload button; onPageFinished
     * checks it so a failed page stays hidden behind the failure view.
     */
    private boolean isLoadFail = false;

    @ViewId(R.id.audio_on)
    private AudioPlayerView audioOn;
    @ViewId(R.id.audio_off)
    private Button audioOff;
    @ViewId(R.id.webview)
    private WebView webView;
    @ViewId(R.id.rl_load_fail)
    private View rlLoadFail;
    @ViewId(R.id.tv_reload)
    private TextView tvReload;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_morning_practice_detail;
    }

    @Override
    protected void readIntent() {
        morningPracticeInfoItem = (MorningPracticeInfoItem) getIntent().getSerializableExtra("morning_practice_item");
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Kept for the anonymous listeners and the timer, which need a Context but run inside
        // inner classes.
        mContext = this;

        rlLoadFail.setVisibility(View.GONE);

        // The cache mode must be chosen before loadUrl below, because the request uses the mode in
        // force at that time.
        setWebViewConfig();
        type = PreferenceUtil.getInt("pref_cet_chose", 0);
        if (morningPracticeInfoItem != null) {
            // The saved record, if there is one, supplies the scroll offset to restore; with no
            // record the page opens at the top (offset 0).
            practiceSimpleItem = DBPracticeUtils.getSinglePractice(this, morningPracticeInfoItem.getId());
            if (practiceSimpleItem != null) {
                // The client is installed before loadUrl so the finish and error callbacks apply
                // to this first load.
                initWebview(practiceSimpleItem.getWebview_position());
            } else {
                initWebview(0);
            }

            getSupportActionBar().setTitle(morningPracticeInfoItem.getTitle());
            webView.loadUrl(morningPracticeInfoItem.getCntUrl());
        }

        // Must run before initAudioContainer, which chooses between the download button and the
        // player from the isAudioDownload flag set here.
        checkLocalAudio();
        initAudioContainer();

        initTaskView();
    }

    @Override
    protected void setListeners() {
        audioOff.setOnClickListener(this);
        tvReload.setOnClickListener(this);
    }

    public void setWebViewConfig() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Online, pages load normally; offline, LOAD_CACHE_ELSE_NETWORK lets a page cached on an
        // earlier visit still display. The choice is made once, when the screen opens.
        if (isNetworkConnected(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

    }

    /**
     * scrollY is captured by the client, so every later page finish, including after a reload,
     * scrolls to the same offset.
     */
    public void initWebview(final int scrollY) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished is still called after a failed load, so this flag keeps the
                // WebView hidden instead of showing the broken page over the failure view.
                if (!isLoadFail) {
                    webView.setVisibility(View.VISIBLE);
                    //根据所得参数，设置webview的移动位置
                    if (scrollY != 0) {
                        // The scroll is delayed 200 ms after the page finishes, presumably so the
                        // content has its full height by then; an offset of 0 needs no scroll.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.scrollTo(0, scrollY);
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Swaps the WebView for the failure view, which the reload button (tv_reload)
                // undoes.
                isLoadFail = true;
                rlLoadFail.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError (WebView view,WebResourceRequest request, WebResourceResponse errorResponse){
                super.onReceivedHttpError(view, request, errorResponse);
                // This is called for HTTP error statuses of any resource the page loads, not only
                // the main page; only an error on the main page switches to the failure view.
                if (!request.isForMainFrame()) {
                    return;
                }
                isLoadFail = true;
                rlLoadFail.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * <p>
     * 判断网络
     * </p>
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false when the context is null or there is no active network; otherwise it
        // reports whether the active network is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * <p>
     * audioPlayer的各项设置
     * </p>
     */
    public void setAudioContent(String audioPath) {
        // The player gets the local file path, and when a saved record exists it seeks to that
        // record's stored playback position, resuming where the user left off.
        audioOn.setContent(audioPath);
        audioOn.setContext(this);
        if (practiceSimpleItem != null) {
            audioOn.seekTo(practiceSimpleItem.getTime_stamp());
        }
    }

    /**
     * <p>
     * 音频初始化，显示下载按钮/播放器
     * </p>
     */
    public void initAudioContainer() {
        if (isAudioDownload) {
            audioOff.setVisibility(View.GONE);
            audioOn.setVisibility(View.VISIBLE);
        } else {
            audioOff.setVisibility(View.VISIBLE);
            audioOn.setVisibility(View.GONE);
        }
    }

    /**
     * <p>
     * 检查本地是否已经下载过音频
     * </p>
     */
    private void checkLocalAudio() {
        // Example: with type 0 and id 42 the path is CET4_FILE_PATH + "practice/42.suf".
        // parentFolder is also the folder later handed to the download dialog.
        if (type == 0) {
            parentFolder = Consts.CET4_FILE_PATH;
        } else {
            parentFolder = Consts.CET6_FILE_PATH;
        }
        parentFolder = parentFolder + "practice/";
        String audioPath = parentFolder + morningPracticeInfoItem.getId() + ".suf";

        File file = new File(audioPath);
        if (file != null && file.exists()) {
            isAudioDownload = true;
            // Re-reads the record so that, after a download, setAudioContent seeks using the row
            // save2DB has just written.
            practiceSimpleItem = DBPracticeUtils.getSinglePractice(this, morningPracticeInfoItem.getId());
            setAudioContent(audioPath);
        } else {
            isAudioDownload = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_off:
                // With audio already present, this only refreshes which control is visible.
                if (isAudioDownload) {
                    initAudioContainer();
                } else {
                    //有音频地址时才下载，否则不做任何操作
                    if (morningPracticeInfoItem.getAudioUrl() != null) {
                        showDownLoadDialog(parentFolder, morningPracticeInfoItem);
                    }

                    //友盟
                    Map<String, String> params = new Hashtable<String, String>();
                    // The analytics event is sent on every click while the audio is missing,
                    // whether or not a download dialog was shown; a null content URL is sent as an
                    // empty string.
                    if (morningPracticeInfoItem.getCntUrl() != null) {
                        params.put("URL", morningPracticeInfoItem.getCntUrl());
                    } else {
                        params.put("URL", "");
                    }
                    MobclickAgent.onEvent(mContext, "A3DownloadClick", params);
                }
                break;
            case R.id.tv_reload:
                // The flag is cleared before reload so the next onPageFinished can show the
                // WebView again.
                isLoadFail = false;
                rlLoadFail.setVisibility(View.GONE);
                webView.reload();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timer is started on every resume; onPause cancels it, so at most one runs at a
        // time.
        timerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //音频播放界面返回键特殊处理，解决后台播放问题
        if (isBack2Home) {
            PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Audio is paused only while the screen is on and a file is loaded; when the pause
            // comes from the screen turning off, playback continues.
            boolean isScreenOn = pManager.isScreenOn();
            if (isScreenOn && isAudioDownload) {
                audioOn.pause();
            }
        }
        isBack2Home = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTaskPair != null) {
            // Saves the timed task's progress each time the screen leaves the foreground.
            TaskManager.getInstance(this).updateTask(mTaskPair.second);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With audio, both the playback position and the scroll offset are saved, but only if a
        // record already exists. Without audio, a record with size 0 is created if needed so the
        // scroll offset is still kept.
        if (isAudioDownload) {
            if (practiceSimpleItem != null) {
                practiceSimpleItem.setTime_stamp(audioOn.getCurrentPosition());
                practiceSimpleItem.setWebview_position(webView.getScrollY());
                updatePractice();
            }
            audioOn.stop();
        } else {
            if (practiceSimpleItem == null) {
                practiceSimpleItem = new PracticeSimpleItem(morningPracticeInfoItem.getId(), morningPracticeInfoItem.getTitle(), 0);
            }
            practiceSimpleItem.setWebview_position(webView.getScrollY());
            updatePractice();
        }
        // Tells the onPause that follows not to pause the player, because it has just been
        // stopped.
        isBack2Home = false;
        if (mTaskPair != null) {
            TaskManager.getInstance(this).doTaskClickEvent(mTaskPair.second, "close");
        }
        super.onBackPressed();
    }

    /**
     * <p>
     * 展示下载dialog
     * </p>
     */
    private Dialog downloadDialog = null;

    public void showDownLoadDialog(String parentFolder, final MorningPracticeInfoItem item) {
        final String f = parentFolder;
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_download, null);
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        final TextView downloadTipView = (TextView) v.findViewById(R.id.tv_download_tip);
        downloadTipView.setText(R.string.practice_download_tip);

        final ImageView closeView = (ImageView) v.findViewById(R.id.im_close);
        final Button downloadButton = (Button) v.findViewById(R.id.btn_download);
        final Button exitButton = (Button) v.findViewById(R.id.btn_exit);
        final Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        final TextView sizeView = (TextView) v.findViewById(R.id.tv_download_size);
        final ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.pbar_download);

        //音频大小字符串处理，去掉'M'字母
        String audioSize = morningPracticeInfoItem.getAudioSize();
        // Example: "12.5M" becomes "12.5", which is placed into the download_size string.
        if (audioSize.contains("M")) {
            audioSize = audioSize.substring(0, audioSize.indexOf('M'));
        }
        sizeView.setText(String.format(getResources().getString(R.string.download_size), audioSize));

        downloadDialog = new Dialog(this, R.style.DialogLoadingTheme);
        downloadDialog.setCancelable(true);
        // Only the inner dialog_view layout is used as the content; the rest of the inflated view
        // is used just to find the child views.
        downloadDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        downloadDialog.show();

        //强制停止下载线程
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and the exit button both cancel any running download for this
                // item id and dismiss the dialog.
                DownloadManager.getInstance().cancelDownload(item.getId());
                downloadDialog.dismiss();
            }
        });

        //强制停止下载线程
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().cancelDownload(item.getId());
                downloadDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据页面情况展示取消键的功能
                if (exitButton.getVisibility() == View.VISIBLE) {
                    exitButton.setVisibility(View.GONE);
                    sizeView.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    downloadTipView.setText(R.string.practice_download_tip);
                } else {
                    DownloadManager.getInstance().cancelDownload(item.getId());
                    downloadDialog.dismiss();
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButton.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                // While the download runs, the dialog cannot be dismissed with back or an outside
                // tap; onDownloadFail allows this again.
                downloadDialog.setCancelable(false);
                DownloadManager DM = DownloadManager.getInstance();

                // The target folder and item id are registered before the listener and before
                // startDownload, so the callbacks refer to this download.
                DM.initAppDownloadInfo(f, item.getId(), item.getAudioUrl());
                DM.setDownloadListener(new DownloadManager.DownloadListener() {


                    /**
                     * <p>
                     * 对应各个下载状态的回调，实现下载成功后的播放
                     * </p>
                     */
                    @Override
                    public void onDownloadSuccess() {
                        // Order matters: the record is saved first, so checkLocalAudio reloads it
                        // and sets up the player before the player is shown and started.
                        downloadDialog.dismiss();
                        isAudioDownload = true;
                        save2DB(morningPracticeInfoItem);
                        checkLocalAudio();
                        initAudioContainer();
                        audioOn.play();


                    }

                    @Override
                    public void onDownloadProgress(int aProgress) {
                        progressbar.setProgress(aProgress);
                    }

                    @Override
                    public void onDownloadFail() {
                        // Puts the dialog back in its initial state so the user can retry.
                        downloadButton.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        downloadDialog.setCancelable(true);
                    }

                    @Override
                    public void onDownloadCancel() {

                    }
                });
                DM.startDownload(false);
            }
        });
    }

    /**
     * <p>
     * 展示退出的dialog
     * </p>
     */
    public void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_exit, null);
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        final ImageView closeView = (ImageView) v.findViewById(R.id.im_close);
        final Button exitButton = (Button) v.findViewById(R.id.btn_exit);
        final Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        final TextView tip = (TextView) v.findViewById(R.id.tv_download_tip);
        tip.setText(R.string.exit_morning_practice_tip);

        final Dialog exitDialog = new Dialog(this, R.style.DialogLoadingTheme);
        exitDialog.setCancelable(true);
        exitDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        exitDialog.show();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is only set up when the audio file exists, so it is stopped only in
                // that case.
                if (isAudioDownload) {
                    audioOn.stop();
                }
                exitDialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * <p>
     * 展示音频错误的dialog
     * </p>
     */
    public void showAudioWrongDialog() {
        // Both buttons only dismiss the dialog; nothing is deleted or downloaded from here.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("音频错误,请尝试删除后重新下载.")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public void save2DB(MorningPracticeInfoItem morningPracticeInfoItem) {
        //音频大小字符串处理，去掉'B'等字母
        String audioSize = morningPracticeInfoItem.getAudioSize();
        // Cuts the unit off the size, and one more character before the 'B'. Example: "3.5MB" has
        // 'B' at index 4, so substring(0, 3) gives "3.5", which Float.valueOf parses to 3.5.
        if (audioSize.contains("B")) {
            audioSize = audioSize.substring(0, audioSize.indexOf('B') - 1);
        }

        // A new record starts with this size; an existing one only gets its size updated, keeping
        // its saved positions.
        if (practiceSimpleItem == null) {
            practiceSimpleItem = new PracticeSimpleItem(morningPracticeInfoItem.getId(), morningPracticeInfoItem.getTitle(), Float.valueOf(audioSize));
        } else {
            practiceSimpleItem.setSize(Float.valueOf(audioSize));
        }
        DBPracticeUtils.updatePracticeStates(mContext, practiceSimpleItem);
    }

    public void updatePractice() {
        // Does nothing when there is no record to write.
        if (practiceSimpleItem != null) {
            DBPracticeUtils.updatePracticeStates(mContext, practiceSimpleItem);
        }
    }

    /**
     * first is the progress view binding and second the task state that the timer and the
     * lifecycle methods update.
     */
    private Pair<ViewTaskProgressBinding, NewTaskInfo> mTaskPair;
    private Timer mTimer;

    private void initTaskView() {
        mTaskPair = TaskManager.getInstance(this).initTaskProgress(this, TaskConsts.TaskType.TIME_NEW);
    }

    private void timerTask() {
        // No timer is started when there is no task or it is already finished.
        if (mTaskPair == null || mTaskPair.second.isFinished()) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread: once the task is finished it cancels only this
                // TimerTask. Each UI update is posted to the main thread through runOnUiThread.
                if (mTaskPair.second.isFinished()) {
                    cancel();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.getInstance(mContext).updateTimeTaskProgress(mTaskPair);
                    }
                });
            }
        }, 1000, 1000);
    }
}

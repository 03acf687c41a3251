/*
 * A recording panel that inflates its layout through data binding, switches microphone recording
 * on and off with one button, and reports progress to a Handler the caller supplies. setValues
 * must be called before any button is pressed, because the click handlers and startRecord read the
 * handler, type and answer it stores. Starting a recording stops playback, shows the volume bars
 * and keeps the path that AudioUtils.recordAudio returns. Pressing again hides the bars and hands
 * that path, with the answer text stripped of "@" characters, to EngineMsgSender for scoring.
 * Volume readings arrive in onMicVolumeChange, which resizes the bars on the UI thread and,
 * through checkMicVolume, can end the recording when the level stays at zero.
 */
package com.youdao.ydvoicescore.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.commoninfo.interfaces.LogManager;
import com.youdao.device.YDDevice;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.Toaster;
import com.youdao.ydvoicescore.R;
import com.youdao.ydvoicescore.consts.ScoreConstant;
import com.youdao.ydvoicescore.databinding.ViewRecordBinding;
import com.youdao.ydvoicescore.engine.EngineMsgSender;
import com.youdao.ydvoicescore.interfaces.VolumeInfoListener;
import com.youdao.ydvoicescore.utils.AudioPlayer;
import com.youdao.ydvoicescore.utils.AudioUtils;
import com.youdao.ydvoicescore.utils.IJKAudioPlayer;
import com.youdao.ydvoicescore.utils.WavAudioRecorder;

import java.io.File;

import org.json.JSONObject;

/**
 * Description: 录音View
 */
public class RecordView extends RelativeLayout implements VolumeInfoListener {
    /**
     * Readings below this threshold count toward both the too-quiet and the zero-volume counters
     * in checkMicVolume.
     */
    private static final float MIN_MIC_VOLUME = 0.4f;

    /**
     * 音量条的最大宽度
     */
    private static int MAX_HEIGHT = 310;

    /**
     * Binding for view_record; besides the child views it carries the recording and green-button
     * state that the layout reads.
     */
    ViewRecordBinding mBinding;

    private String voiceName;

    /**
     * 录音按钮
     */
    private ImageView recordView = null;

    /**
     * 音量指示条
     */
    private RelativeLayout volumeGroupLayout = null;

    /**
     * 进度条1,音量条
     */
    private TextView progressView1 = null;

    /**
     * 进度条2,音量条
     */
    private TextView progressView2 = null;

    /**
     * 切换题目按钮
     */
    private TextView nextView = null;

    /**
     * 分享按钮
     */
    private ImageView shareBtn = null;

    /**
     * 提交答案按钮
     */
    private TextView confirmAnswerView = null;

    /**
     * 题型
     */
    private String type = null;
    /**
     * 题目答案
     */
    private String answer = null;
    /**
     * 通知UI处理的Handler
     */
    private Handler mUIHandler = null;
    /**
     * 当前录音文件路径
     */
    private String curRecordAudioPath;

    /**
     * 检测音量的计数器
     */
    private int mVolumeIndex = 0;
    /**
     * 检测音量的计数器
     */
    private int mVolumeErrIndex = 0;

    /**
     * Decides whether the next press of the record button starts or finishes a recording;
     * checkMicVolume also clears it when the microphone keeps reporting zero.
     */
    private boolean isRecording = false;
    /**
     * Bound to the layout in initView, so later set calls reach the view without another bind.
     */
    private ObservableBoolean isGreenButton = new ObservableBoolean(false);
    /**
     * Joined to event names such as RecordBtnClick and MineBtnClick; nothing is logged while it is
     * null.
     */
    private String logPrefix = "Repeat";

    public RecordView(Context context) {
        super(context);
        initView();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordView);
        a.recycle();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with this view as parent and attaches it, so the children exist before the
        // fields below are read from the binding.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.view_record, this, true);
        // Replaces the static default with 155dp in pixels, shared by every instance; if dip2px
        // gives 465, an amplitude of 0.5 yields a bar width of 232 after the int cast.
        MAX_HEIGHT = YDDevice.dip2px(getContext(), 155);
        recordView = mBinding.tvRecord;
        volumeGroupLayout = mBinding.volumeGroup;
        progressView1 = mBinding.tvProgress1;
        progressView2 = mBinding.tvProgress2;
        nextView = mBinding.tvNext;
        shareBtn = mBinding.shareBtn;
        confirmAnswerView = mBinding.tvConfirmAnswer;
        mBinding.setGreenButton(isGreenButton);
    }

    /**
     * Listeners are attached only here, and Android calls this when the view is inflated from XML,
     * so an instance built directly in code gets no click handlers from this path.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setListeners();
    }

    /**
     * When the WAV file named by WavAudioRecorder.wavAudioName exists, the my-voice control is
     * enabled and the new dot is shown only if hasNew is true; a dot already showing stays when
     * hasNew is false. Without the file both are reset.
     */
    public void updateMyVoiceStatus(boolean hasNew) {
        File recordFile = new File(WavAudioRecorder.wavAudioName);
        if (recordFile.exists()) {
            if (hasNew) {
                mBinding.tvDotNew.setVisibility(VISIBLE);
            }
            mBinding.ivMyVoice.setEnabled(true);
        } else {
            mBinding.tvDotNew.setVisibility(GONE);
            mBinding.ivMyVoice.setEnabled(false);
        }
    }

    private void setListeners() {
        //录音按钮
        recordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the toggle, so without network the state does not change in
                // either direction, and a recording in progress is not stopped either.
                if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                    Toaster.showMsg(getContext(), "没有网络哟");
                    return;
                }

                // The binding gets the new state before isRecording flips in the branches below,
                // so the flag and the layout agree after either branch.
                mBinding.setRecording(!isRecording);
                //结束录音并发送评分
                if (isRecording) {
                    isRecording = false;
                    try {
                        Toaster.showMsg(getContext(), "正在评分中……");
                        //隐藏音量条
                        volumeGroupLayout.setVisibility(GONE);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("recordType", type);
                        // Only the scoring request drops "@" characters, while startRecord sends
                        // the answer unchanged; for example "a@b" is scored as "ab".
                        String noAtAnswer = answer.replace("@", "");
                        jsonObject.put("recordText", noAtAnswer);
                        // The handler hears that recording ended before the scoring request goes
                        // out with the path that startRecord stored.
                        mUIHandler.sendEmptyMessage(ScoreConstant.VOICE_RECORDING_FINISHED);
                        EngineMsgSender.getInstance().sendMessage(getContext(), jsonObject, curRecordAudioPath, type, mUIHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isRecording = true;
                    startRecord();
                }
            }
        });

        confirmAnswerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting the answer is left entirely to the Handler given to setValues.
                mUIHandler.sendEmptyMessage(ScoreConstant.CONFORM_SORT_ANSWER);
            }
        });

        mBinding.myVoiceGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LogManager.getLogInterface() != null && logPrefix != null) {
                    LogManager.getLogInterface().logOnlyName(getContext(), logPrefix + "MineBtnClick");
                }
                // Plays the last WAV after stopping the IJK player so the two do not play at once;
                // the new dot is hidden even when no file exists.
                File recordFile = new File(WavAudioRecorder.wavAudioName);
                mBinding.tvDotNew.setVisibility(GONE);
                if (recordFile.exists()) {
                    try {
                        IJKAudioPlayer.getInstance().stop();
                        AudioPlayer.getInstance().playButton(recordFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 初始化
     */
    public void setValues(Handler uiHandler, String qanswer) {
        // The record and confirm handlers use these fields, so this must run before either button
        // is pressed; the type is fixed to REPE whatever the caller passes.
        this.mUIHandler = uiHandler;
        this.type = "REPE";
        this.answer = qanswer;
    }

    /**
     * 获取当前题录音音频路径
     */
    public String getRecordAudioPath() {
        // Returns the path set by the latest startRecord; it is null before the first recording
        // starts.
        return curRecordAudioPath;
    }

    public void showRecordButton() {
        recordView.setVisibility(VISIBLE);
        nextView.setVisibility(GONE);
        shareBtn.setVisibility(GONE);
        volumeGroupLayout.setVisibility(GONE);
        confirmAnswerView.setVisibility(GONE);
    }

    /**
     * Called by checkMicVolume when the microphone seems unusable, to return the layout to its
     * idle record-button state.
     */
    public void restoreRecordStatus() {
        showRecordButton();
        volumeGroupLayout.setVisibility(GONE);
    }

    /**
     * 检测音量是否过小及录音权限是否开启
     */
    private void checkMicVolume(float volumeDB) {
        // Counts consecutive low readings: every 40th one in a row below MIN_MIC_VOLUME shows a
        // too-quiet toast and restarts that count. Any reading at or above the threshold clears
        // both counters.
        if (volumeDB < MIN_MIC_VOLUME) {
            if (++mVolumeIndex >= 40) {
                mVolumeIndex = 0;
                Toast.makeText(getContext(), R.string.volume_too_small, Toast.LENGTH_LONG).show();
            }
            // Exact zeros get their own counter; at the 20th in a row the view resets, the
            // recorder stops and VOICE_ERROR_STATUS goes to the handler, and no scoring request is
            // sent.
            if (volumeDB == 0) {
                if (++mVolumeErrIndex >= 20) {
                    mVolumeErrIndex = 0;
                    Toast.makeText(getContext(), R.string.permission_not_granted, Toast.LENGTH_LONG).show();
                    restoreRecordStatus();
                    isRecording = false;
                    mBinding.setRecording(false);
                    WavAudioRecorder.getInstance().stopRecord();
                    mUIHandler.sendEmptyMessage(ScoreConstant.VOICE_ERROR_STATUS);
                }
            } else {
                mVolumeErrIndex = 0;//音量不为0时重置
            }
        } else {
            mVolumeIndex = 0;
            mVolumeErrIndex = 0;
        }
    }

    /**
     * 接受录音时候的麦克风声音大小实时回调
     */
    @Override
    public void onMicVolumeChange(float amplitude) {
        // The context is cast to Activity to post work to the UI thread, so the view must sit in
        // an Activity context. Both bars get MAX_HEIGHT times the amplitude as width; with 465, an
        // amplitude of 0.4 gives 186.
        final float volumeDB = amplitude;
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                checkMicVolume(volumeDB);
                ViewGroup.LayoutParams param1 = progressView1.getLayoutParams();
                param1.width = (int) (MAX_HEIGHT * amplitude);//设置当前控件布局的宽度
                progressView1.setLayoutParams(param1);
                ViewGroup.LayoutParams param2 = progressView2.getLayoutParams();
                param2.width = (int) (MAX_HEIGHT * amplitude);//设置当前控件布局的宽度
                progressView2.setLayoutParams(param2);
            }
        });
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        try {
            if (LogManager.getLogInterface() != null && logPrefix != null) {
                LogManager.getLogInterface().logOnlyName(getContext(), logPrefix + "RecordBtnClick");
            }
            //播放中的停止播放
            IJKAudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().stop();
            nextView.setVisibility(GONE);
            shareBtn.setVisibility(GONE);
            IJKAudioPlayer.getInstance().quit();
            mBinding.myVoiceGroup.setVisibility(GONE);
            volumeGroupLayout.setVisibility(VISIBLE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recordType", type);
            jsonObject.put("recordText", answer);
            // VOICE_RECORDING is posted before recording begins; the returned path is kept for the
            // stop branch of the record button, which sends it to scoring.
            mUIHandler.sendEmptyMessage(ScoreConstant.VOICE_RECORDING);
            curRecordAudioPath = AudioUtils.recordAudio(RecordView.this, jsonObject, mUIHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the observable bound in initView, so the layout updates the button state without
     * another bind.
     */
    public void setGreenButton(boolean isGreen) {
        isGreenButton.set(isGreen);
    }
}

/*
 * Sends a finished recording for online scoring and hands the result to a ScoreResultCallback.
 * sendMessage stops the shared WavAudioRecorder, resets the per-request flags and reads recordType
 * and recordText from the JSON. SendToNetEngine then uploads the audio through AudioUtils.wav2mp3
 * and NetworkScoreUtils, with onlineAsync as the response handler. onlineAsync turns the reply
 * into a ScoreResultModel, falling back to a "terrible" result when no model is produced or the
 * reply is HTML, and calls onSucc. If setup throws, sendFakeMsg delivers a fallback instead; with
 * no callback set, results are dropped.
 */
package com.youdao.ydvoicescore.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.tools.StringUtils;
import com.youdao.ydvoicescore.consts.ScoreConstant;
import com.youdao.ydvoicescore.interfaces.ScoreResultCallback;
import com.youdao.ydvoicescore.model.ScoreResultModel;
import com.youdao.ydvoicescore.utils.AudioUtils;
import com.youdao.ydvoicescore.utils.FileUtils;
import com.youdao.ydvoicescore.utils.NetworkScoreUtils;
import com.youdao.ydvoicescore.utils.UrlUtils;
import com.youdao.ydvoicescore.utils.WavAudioRecorder;
import com.youdao.yjson.YJson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/*
* 放数据给引擎，并且获取引擎的评分结果，不关心其实现方式
* */
public class EngineMsgSender {
    /**
     * Lazily created single instance; the per-request fields below are shared by every caller of
     * getInstance.
     */
    private static EngineMsgSender engineMsgSender = null;
    Context mContext;
    private String mNativeEvaluateResult = null;
    private boolean mNativeEvaluateFinished = false;
    private boolean mOnlineEvaluateFinished = false;
    private boolean isEvaluateInBackground = false;
    private boolean mEvaluateTimeout = false;
    private long mVoiceReviewTime = 0;
    private long mAudioFileLength = 0;
    private float sec;
    private Handler mAsyncHandler = new Handler();
    private boolean networkCalled = false;
    /**
     * Guards sendFakeMsg so its fallback goes out at most once per sendMessage call.
     */
    private boolean messageSent = false;
    private String recordType;
    private String recordText;
    private boolean isMKST;
    private Handler mUIHandler;

    private ScoreResultCallback scoreResultCallback;


    private AsyncHttpResponseHandler onlineAsync = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String content) {
            // Turns the start time stored by SendToNetEngine into elapsed milliseconds; for
            // example, a start of 1000 and a reply at 1750 give 750.
            mVoiceReviewTime = System.currentTimeMillis() - mVoiceReviewTime;
            Log.d(mContext.toString(), "network result: " + content);
            try {
                ScoreResultModel jsonResult = YJson.getObj(content.trim(), ScoreResultModel.class);
                // A reply containing HTML markup is treated as a failed review even if it parsed.
                if (null != jsonResult && !content.contains("<div") && !content.contains("<html")) {
                    jsonResult.setRecordType(recordType);
                    jsonResult.setEngine(0);
                    jsonResult.setJni("2");
                } else {
                    jsonResult = new ScoreResultModel();
                    jsonResult.setRecordType(recordType);
                    jsonResult.setLevel("terrible");
                    jsonResult.setEngine(2);
                    jsonResult.setGen("1");
                }
                // A parsed model with no level is also reported as "terrible".
                if (StringUtils.isEmpty(jsonResult.getLevel())) {
                    jsonResult.setLevel("terrible");
                }
                isEvaluateInBackground = false;
                if (null != scoreResultCallback) {
                    scoreResultCallback.onSucc(jsonResult, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mOnlineEvaluateFinished = true;
            super.onSuccess(content);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Log.d(mContext.toString(), "network engine failed");
            super.onFailure(error, content);
        }
    };

    private EngineMsgSender() {

    }

    public static EngineMsgSender getInstance() {
        if (engineMsgSender == null) {
            engineMsgSender = new EngineMsgSender();
        }
        return engineMsgSender;
    }

    /**
     * Call after recording ends: this method stops the recorder itself and keeps the value
     * returned by stopRecord in sec.
     */
    public void sendMessage(Context context, JSONObject jsonObject, String curRecordAudioPath, String mType, Handler uIHandler) {
        this.mContext = context;
        mUIHandler = uIHandler;
        sec = WavAudioRecorder.getInstance().stopRecord();

        mNativeEvaluateResult = null;
        mNativeEvaluateFinished = false;
        mOnlineEvaluateFinished = false;
        networkCalled = false;
        messageSent = false;
        Log.d(mContext.toString(), "curRecordAudioPath: " + curRecordAudioPath);
        Log.d(mContext.toString(), "curRecordAudioPath: " + AudioUtils.wav2mp3(curRecordAudioPath));

        try {
            recordType = jsonObject.optString("recordType");
            recordText = jsonObject.optString("recordText");
            mOnlineEvaluateFinished = false;
            SendToNetEngine(mType, curRecordAudioPath);
        } catch (Exception e) {
            sendFakeMsg();
            e.printStackTrace();
        }
    }

    private void SendToNetEngine(String mType, String curRecordAudioPath) {
        mVoiceReviewTime = System.currentTimeMillis();
        mAudioFileLength = FileUtils.getFileSize(new File(curRecordAudioPath));
        String type = mType;
        // The text is URL-encoded, the current time is sent as a string timestamp, and the WAV
        // path is converted by wav2mp3 before upload.
        NetworkScoreUtils.requestVoiceReview(mContext, UrlUtils.encode(recordText)
                , Long.toString(System.currentTimeMillis())
                , AudioUtils.wav2mp3(curRecordAudioPath)
                , type, onlineAsync);
    }

    public void sendFakeMsg() {
        try {
            ScoreResultModel scoreResultModel = new ScoreResultModel(recordType, ScoreConstant.LEVELS[0], new ArrayList<>(), new ArrayList<>(), 2, "1");
            // Skips delivery when a fallback was already sent for this request or no callback is
            // set; messageSent is set only after onSucc returns.
            if (!messageSent && null != scoreResultCallback) {
                scoreResultCallback.onSucc(scoreResultModel, false);
                messageSent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setScoreResultCallback(ScoreResultCallback scoreResultCallback) {
        this.scoreResultCallback = scoreResultCallback;
    }


}

/*
 * Entry screen for speaking practice with two actions. Each is a public method taking a View, so
 * it can serve as a click handler. One fetches a batch of questions based on the last question id
 * stored in preferences and opens the practice screen with them. The other opens a topic
 * discussion web page, fetching its address once and reusing it afterwards. Both requests send the
 * user's cookie header and append common client info to the URL, and failures are shown with a
 * long toast.
 */
package com.youdao.cet.activity.speaking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ActivityPractiveSplitBinding;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.speaking.QuestionListModel;
import com.youdao.cet.model.speaking.SpeakingTopicModel;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.Map;

public class PractiveSplitActivity extends BaseBindingActivity {
    /**
     * Last parsed topic reply. startTopicTalk reuses it only when it is non-null and has a
     * non-empty URL; otherwise a new request is sent.
     */
    private SpeakingTopicModel speakingTopicModel;
    private ActivityPractiveSplitBinding mBinding;
    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practive_split;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Casts the base class's generic binding to this layout's generated type.
        mBinding = (ActivityPractiveSplitBinding) binding;
        // Held so the anonymous callbacks can pass the activity as a Context.
        mContext = this;
    }

    @Override
    protected void setListeners() {

    }

    public void startPractice(View view) {
        MobclickAgent.onEvent(this, "RepeatBtnClick");
        // Kept final so the success callback can cancel this loading hint once the reply arrives.
        final Toast toast = Toast.makeText(mContext, "正在载入数据", Toast.LENGTH_SHORT);
        toast.show();
        // Defaults to 0 when no question has been stored, and is formatted into the bundle URL
        // template below.
        final long lastQuestion = PreferenceUtil.getLong("last_speaking_question", 0L);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {

            @Override
            public Map<String, String> getHeaders() {
                // Adds the account's cookie header from the user manager to the request.
                return YDUserManager.getInstance(PractiveSplitActivity.this).getCookieHeader();
            }

            @Override
            public String getURL() {
                return String.format(HttpConsts.GET_SPEAKING_BUNDLE, lastQuestion) + Env.agent().getCommonInfo();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                toast.cancel();
                // The parsed success flag decides the outcome, so a reply that arrives but reports
                // failure shows the same message as a network error.
                QuestionListModel questionListModel = YJson.getObj(s, QuestionListModel.class);
                if (questionListModel.isSucc()) {
                    IntentManager.startSpeakingPracticeActivity(mContext, questionListModel.getQuestions());
                } else {
                    Toast.makeText(mContext, "题目数据载入失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(mContext, "题目数据载入失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void startTopicTalk(View view) {
        MobclickAgent.onEvent(this, "DiscussBtnClick");
        // When an earlier reply already supplied a URL, the page opens at once and no request is
        // sent.
        if (speakingTopicModel != null && !TextUtils.isEmpty(speakingTopicModel.getUrl())) {
            IntentManager.startWebviewActivity(this, "话题讨论", speakingTopicModel.getUrl());
            return;
        }
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(PractiveSplitActivity.this).getCookieHeader();
            }

            @Override
            public String getURL() {
                return HttpConsts.GET_TOPIC_URL + Env.agent().getCommonInfo();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                // The new reply replaces the cached model whatever it contains; the page opens
                // only when it reports success and carries a URL.
                speakingTopicModel = YJson.getObj(s, SpeakingTopicModel.class);
                if (speakingTopicModel.isSucc() && !TextUtils.isEmpty(speakingTopicModel.getUrl())) {
                    IntentManager.startWebviewActivity(mContext, "话题讨论", speakingTopicModel.getUrl());
                } else {
                    Toast.makeText(mContext, "数据载入错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The cached model is left unchanged, so the next tap sends the request again.
                Toast.makeText(mContext, "数据载入错误", Toast.LENGTH_LONG).show();
            }
        });
    }
}

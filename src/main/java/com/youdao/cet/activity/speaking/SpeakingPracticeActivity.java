/*
 * Runs a speaking-practice screen over the question list passed in the intent, one card at a time
 * at index current. showQuestion redraws the card from the question's stored score, points the
 * recorder at a name from the question id and remembers that id. The score callback writes each
 * result into the current question and, if that question is collected, sends the new score through
 * sendCollection. Audio stops on every card change and in onStop. The callback is taken in
 * onResume and released in onDestroy.
 */
package com.youdao.cet.activity.speaking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.TextProcesser;
import com.youdao.cet.databinding.ActivitySpeakingPracticeBinding;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.base.BaseHuiHuiModel;
import com.youdao.cet.model.speaking.SpeakingQuestionFullModel;
import com.youdao.tools.PreferenceUtil;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvoicescore.engine.EngineMsgSender;
import com.youdao.ydvoicescore.interfaces.ScoreResultCallback;
import com.youdao.ydvoicescore.model.ScoreResultModel;
import com.youdao.ydvoicescore.utils.AudioPlayer;
import com.youdao.ydvoicescore.utils.IJKAudioPlayer;
import com.youdao.ydvoicescore.utils.UrlUtils;
import com.youdao.ydvoicescore.utils.WavAudioRecorder;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 口语跟读练习: one card per question of the bundle, with its audio, recording and score; the
 * question can be collected.
 */
public class SpeakingPracticeActivity extends BaseBindingActivity {
    /**
     * Intent key of the question list; readIntent reads it as a Serializable and casts it to an
     * ArrayList of SpeakingQuestionFullModel.
     */
    public static final String EXTRA_QUESTIONS = "speaking_questions";

    private ActivitySpeakingPracticeBinding mBinding;
    private ArrayList<SpeakingQuestionFullModel> questions;
    /**
     * Index into questions of the shown card. Every click, score result and collection reply reads
     * it.
     */
    private int current = 0;
    private Context mContext;

    /** 评分结果回调 */
    private final ScoreResultCallback callback = new ScoreResultCallback() {
        @Override
        public void onSucc(ScoreResultModel resultModel, boolean isOffline) {
            // The result is written into the model of the question shown when it arrives. So when
            // the user comes back to this card, showQuestion draws the same score again from
            // getScoreDetail.
            SpeakingQuestionFullModel question = questions.get(current);
            question.getScoreInfo().setScore(resultModel.getLevel());
            question.getScoreInfo().setScoreDetail(TextProcesser.makeResultString(resultModel));
            mBinding.cardRepeQuestion.setQuestion(question);
            mBinding.cardRepeQuestion.setResult(resultModel);
            mBinding.viewRecord.updateMyVoiceStatus(true);
            // A collected question keeps its latest score in the collection.
            if (question.isCurrentUserFavorite()) {
                sendCollection(question, true);
            }
        }

        @Override
        public void onFail(ScoreResultModel resultModel) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speaking_practice;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readIntent() {
        questions = (ArrayList<SpeakingQuestionFullModel>) getIntent().getSerializableExtra(EXTRA_QUESTIONS);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        // binding is set by BaseBindingActivity.setLayout during onCreate, before initControls
        // runs, so this cast sees this screen's binding.
        mBinding = (ActivitySpeakingPracticeBinding) binding;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showQuestion(0);
    }

    @Override
    protected void setListeners() {
        mBinding.ivLastQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These bounds checks match the enabled states set in showQuestion; with 5
                // questions, index 4 has no next and index 0 no previous.
                if (current > 0) {
                    showQuestion(current - 1);
                }
            }
        });
        mBinding.ivNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current < questions.size() - 1) {
                    showQuestion(current + 1);
                }
            }
        });
        mBinding.cardRepeQuestion.ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With update false, the reply toggles the collected state of the question shown
                // now.
                sendCollection(questions.get(current), false);
            }
        });
        mBinding.cardRepeQuestion.ivAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCurrentAudio();
            }
        });
    }

    /**
     * Shows the question at position, with its stored score, and remembers it as the last question
     * done, from which the next bundle goes on.
     */
    private void showQuestion(int position) {
        // Stopping first keeps the previous card's audio from playing over the new one.
        stopAudio();
        current = position;
        SpeakingQuestionFullModel question = questions.get(position);
        mBinding.cardRepeQuestion.setQuestion(question);
        // The stored detail string is parsed back into a result, so a card scored earlier shows
        // its score again.
        mBinding.cardRepeQuestion.setResult(TextProcesser.processResult(question.getScoreInfo().getScoreDetail()));
        // The position is 1-based: the third of 10 questions reads 3/10.
        mBinding.cardRepeQuestion.tvPosition.setText((position + 1) + "/" + questions.size());
        mBinding.ivLastQuestion.setEnabled(position > 0);
        mBinding.ivNextQuestion.setEnabled(position < questions.size() - 1);
        // The recorder's file name is built from the question id, so each question records under
        // its own name.
        WavAudioRecorder.getInstance().updateAudioName("/my_voice", String.valueOf(question.getQuestionInfo().getId()));
        mBinding.viewRecord.setValues(new Handler(), question.getQuestionInfo().getQuestion());
        mBinding.viewRecord.updateMyVoiceStatus(false);
        PreferenceUtil.putLong("last_speaking_question", question.getQuestionInfo().getId());
    }

    private void playCurrentAudio() {
        // The other player is stopped first, so only this question's audio plays.
        AudioPlayer.getInstance().stop();
        IJKAudioPlayer.getInstance().setMediaStopListener(new IJKAudioPlayer.OnMediaStopListener() {
            @Override
            public void onMediaStop() {
                showPlayIcon();
            }
        });
        IJKAudioPlayer.getInstance().playAudioUrl(questions.get(current).getQuestionInfo().getAudio(),
                new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        showPlayIcon();
                    }
                });
        // The animation stands in for the play icon until playback completes or stops. The icon
        // goes INVISIBLE, not GONE, so its space in the layout stays.
        mBinding.cardRepeQuestion.gvAudioPlay.setGifImage(R.drawable.pronouncing_gif);
        mBinding.cardRepeQuestion.gvAudioPlay.setVisibility(View.VISIBLE);
        mBinding.cardRepeQuestion.gvAudioPlay.playGif();
        mBinding.cardRepeQuestion.ivAudioPlay.setVisibility(View.INVISIBLE);
    }

    private void showPlayIcon() {
        mBinding.cardRepeQuestion.gvAudioPlay.setVisibility(View.GONE);
        mBinding.cardRepeQuestion.ivAudioPlay.setVisibility(View.VISIBLE);
    }

    private void stopAudio() {
        // The stop listener that playCurrentAudio set is removed before stopping, and showPlayIcon
        // below restores the icon directly.
        IJKAudioPlayer.getInstance().setMediaStopListener(null);
        AudioPlayer.getInstance().stop();
        IJKAudioPlayer.getInstance().stop();
        showPlayIcon();
    }

    /**
     * With update false, collects the question or takes it out of the collection; with update
     * true, only stores its new score there.
     */
    private void sendCollection(final SpeakingQuestionFullModel question, final boolean update) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // The URL carries the question id, the encoded score, the update flag and the
                // encoded detail, followed by the common query parameters from Env.
                return String.format(HttpConsts.ADD_SPEAKING_COLLECTION, question.getQuestionInfo().getId(),
                        encode(question.getScoreInfo().getScore()), update,
                        encode(question.getScoreInfo().getScoreDetail())) + Env.agent().getCommonInfo();
            }

            @Override
            public Map<String, String> getHeaders() {
                // The signed-in user's cookie header goes with the request.
                return YDUserManager.getInstance(mContext).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                BaseHuiHuiModel model = YJson.getObj(s, BaseHuiHuiModel.class);
                // A score update changes nothing on screen. An unparsed or unsuccessful reply
                // leaves the collected state as it was.
                if (update || model == null || !model.isSucc()) {
                    return;
                }
                // On success the state flips: an uncollected question becomes collected and
                // collect_succ is shown; a collected one is removed without a message.
                question.setCurrentUserFavorite(!question.isCurrentUserFavorite());
                if (question.isCurrentUserFavorite()) {
                    Toast.makeText(mContext, R.string.collect_succ, Toast.LENGTH_LONG).show();
                }
                // The card is redrawn only if this question is still shown. If the user has moved
                // on, the next showQuestion for it draws the new state.
                if (question == questions.get(current)) {
                    mBinding.cardRepeQuestion.setQuestion(question);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // This failure message shows for score updates as well as for collect taps.
                Toaster.showMsg(mContext, "收藏操作失败。");
            }
        });
    }

    /** An unscored question sends an empty score. */
    private static String encode(String text) {
        return UrlUtils.encode(text == null ? "" : text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The collection screen takes the score callback while it shows a card.
        EngineMsgSender.getInstance().setScoreResultCallback(callback);
    }

    @Override
    protected void onStop() {
        // Audio is stopped whenever the screen leaves view.
        stopAudio();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The callback is released so the engine no longer calls into this finished screen.
        EngineMsgSender.getInstance().setScoreResultCallback(null);
        super.onDestroy();
    }
}

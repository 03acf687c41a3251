/*
 * Shows the user's saved speaking-practice questions as a paged list loaded from the server, and
 * lets them open one in an overlay to hear its audio, record and get scored, and add or remove it
 * from the saved list. Pages are appended to questionModels, which the adapter displays and whose
 * size sets the next page offset. A row click runs showPreviewGroup, which sets temp and
 * showIngPosition. The score callback, the collect button and the play button all read those two
 * fields, so each needs showPreviewGroup to have run first. New scores are written onto temp and
 * uploaded, and onStop halts both shared audio players.
 */
package com.youdao.cet.activity.speaking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.adapter.speaking.SpeakingCollectionAdapter;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.TextProcesser;
import com.youdao.tools.Toaster;
import com.youdao.cet.databinding.ActivityPracticeCollectionBinding;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.base.BaseHuiHuiModel;
import com.youdao.cet.model.speaking.CollectionListModel;
import com.youdao.cet.model.speaking.SpeakingQuestionFullModel;
import com.youdao.cet.utils.RecyclerVewOnclickListener;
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
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 口语练习收藏夹
 */

public class SpeakingCollectionActivity extends BaseBindingActivity {

    /**
     * Cast from the base class's binding in initControls; it is null before that, so no view work
     * can happen earlier.
     */
    private ActivityPracticeCollectionBinding mBinding;

    /**
     * Shared with the adapter through setData, so removals and inserts here show in the list after
     * notifyDataSetChanged. Its size is also the offset of the next page request.
     */
    private ArrayList<SpeakingQuestionFullModel> questionModels = new ArrayList<SpeakingQuestionFullModel>();

    /**
     * Index of the item open in the preview. Written only by showPreviewGroup; read by the collect
     * button and by the score callback's upload.
     */
    private int showIngPosition = 0;

    /**
     * Set to this activity in initControls and used for analytics, toasts and the cookie header in
     * the request callbacks.
     */
    private Context mContext;

    /**
     * Row clicks log an analytics event and open the preview for the clicked position.
     */
    final private RecyclerVewOnclickListener listener = new RecyclerVewOnclickListener() {
        @Override
        public void onClick(Context ctx, int position) {
            MobclickAgent.onEvent(mContext, "FolderCardClick");
            showPreviewGroup(position);
        }
    };
    /**
     * Item shown in the preview. It stays null until the first row click, and it keeps pointing at
     * the same object even after collectOrNot removes it from questionModels.
     */
    private SpeakingQuestionFullModel temp;

    /**
     * Created in initControls; it triggers load-more, which calls requestCollectionData again.
     */
    private SpeakingCollectionAdapter adapter;

    /** 评分结果回调 */
    final private ScoreResultCallback callback = new ScoreResultCallback() {
        // Stores the engine's level as the score and the formatted detail on temp, uploads them
        // for showIngPosition, then refreshes the card, marks the user's voice as available and
        // redraws the list. It is registered only while the preview is open.
        @Override
        public void onSucc(ScoreResultModel resultModel, boolean isOffline) {
            temp.getScoreInfo().setScore(resultModel.getLevel());
            temp.getScoreInfo().setScoreDetail(TextProcesser.makeResultString(resultModel));
            updateCollection(temp, showIngPosition);
            mBinding.cardRepeQuestion.setQuestion(temp);
            mBinding.cardRepeQuestion.setResult(resultModel);
            mBinding.viewRecord.updateMyVoiceStatus(true);
            adapter.notifyDataSetChanged();
        }

        // Scoring failures are ignored, so the card keeps whatever result it showed before.
        @Override
        public void onFail(ScoreResultModel resultModel) {}
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_collection;
    }

    /**
     * Nothing to read: startPracticeCollectionActivity puts no extras on the intent.
     */
    @Override
    protected void readIntent() {}

    /**
     * 打开收藏单个条目查看
     *
     * @param position
     */
    private void showPreviewGroup(int position) {
        // Position and item are stored first, because updateDetailView, the callback and the
        // buttons all read them.
        showIngPosition = position;
        temp = questionModels.get(position);
        updateDetailView(temp);
        mBinding.previewGroup.setVisibility(View.VISIBLE);
        // Rebuilds the last result from the stored detail string, so reopening a saved item shows
        // its previous score.
        mBinding.cardRepeQuestion.setResult(TextProcesser.processResult(temp.getScoreInfo().getScoreDetail()));
        // The Handler is created on the UI thread and so posts to the main looper. The question
        // text is handed to the recording view.
        mBinding.viewRecord.setValues(new Handler(), temp.getQuestionInfo().getQuestion());
        // The engine is a singleton, so only the latest registered callback receives results; this
        // ties them to the item just opened.
        EngineMsgSender.getInstance().setScoreResultCallback(callback);
    }

    /**
     * Points the card at the item and keys the recorder's audio name to "/my_voice" plus this
     * question's id.
     */
    private void updateDetailView(SpeakingQuestionFullModel speakingQuestionFullModel) {
        mBinding.cardRepeQuestion.setQuestion(speakingQuestionFullModel);
        WavAudioRecorder.getInstance().updateAudioName(
                "/my_voice", String.valueOf(speakingQuestionFullModel.getQuestionInfo().getId()));
        // The user's recording is shown as unavailable until onSucc sets it back to true after a
        // new score.
        mBinding.viewRecord.updateMyVoiceStatus(false);
    }

    /**
     * 关闭单个条目查看
     */
    private void closePreviewGroup() {
        // Unregistering the callback stops later engine results from being written onto temp and
        // uploaded once the overlay is hidden.
        mBinding.previewGroup.setVisibility(View.GONE);
        EngineMsgSender.getInstance().setScoreResultCallback(null);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // mContext and mBinding must be set before the adapter and the first request, whose
        // callbacks use both.
        mContext = this;
        mBinding = (ActivityPracticeCollectionBinding) binding;
        // 绑定适配器
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpeakingCollectionAdapter(mBinding.recyclerView);
        adapter.setListener(listener);

        // Each load-more request fetches the page starting at the current list size.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestCollectionData();
            }
        });
        mBinding.recyclerView.setAdapter(adapter);
        // 添加日志打印
        mBinding.viewRecord.setLogPrefix("FolderCard");
        // 从网络加载数据
        requestCollectionData();
    }

    @Override
    protected void setListeners() {
        mBinding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePreviewGroup();
            }
        });

        // Toggles the saved state of the item open in the preview, using the position recorded
        // when it was opened.
        mBinding.cardRepeQuestion.ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectOrNot(showIngPosition);
            }
        });

        mBinding.cardRepeQuestion.ivAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCurrentAudio();
            }
        });

        // 拦截点击，避免穿透到下层列表
        mBinding.previewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 播放当前音频
     */
    private void playCurrentAudio() {
        // Any exception while starting playback is only logged, and the play icon and GIF stay as
        // they were.
        try {
            // 停止其他播放
            AudioPlayer.getInstance().stop();
            // The stop listener and the completion listener both restore the idle look: GIF
            // hidden, play icon shown. The card therefore resets whether playback ends normally or
            // is stopped.
            IJKAudioPlayer.getInstance().setMediaStopListener(new IJKAudioPlayer.OnMediaStopListener() {
                @Override
                public void onMediaStop() {
                    mBinding.cardRepeQuestion.gvAudioPlay.setVisibility(View.GONE);
                    mBinding.cardRepeQuestion.ivAudioPlay.setVisibility(View.VISIBLE);
                }
            });
            IJKAudioPlayer.getInstance().playAudioUrl(
                    temp.getQuestionInfo().getAudio(), new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            mBinding.cardRepeQuestion.gvAudioPlay.setVisibility(View.GONE);
                            mBinding.cardRepeQuestion.ivAudioPlay.setVisibility(View.VISIBLE);
                        }
                    });
            // The play icon is made INVISIBLE rather than GONE, so it keeps its layout space while
            // the GIF plays.
            mBinding.cardRepeQuestion.gvAudioPlay.setGifImage(R.drawable.pronouncing_gif);
            mBinding.cardRepeQuestion.gvAudioPlay.setVisibility(View.VISIBLE);
            mBinding.cardRepeQuestion.gvAudioPlay.playGif();
            mBinding.cardRepeQuestion.ivAudioPlay.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏取消收藏
     *
     * @param position
     */
    public void collectOrNot(final int position) {
        // Sends the same add-collection endpoint as updateCollection, but with the flag fixed to
        // false and temp's URL-encoded score and detail. Only when the server reports success does
        // it flip the local saved state.
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                                                        @Override
                                                        public String getURL() {
                                                            // The URL is built from temp when the request is
                                                            // made, not from the item at position.
                                                            SpeakingQuestionFullModel item = temp;
                                                            String score = UrlUtils.encode(item.getScoreInfo().getScore());
                                                            String result = UrlUtils.encode(item.getScoreInfo().getScoreDetail());
                                                            String collectionPartUrl = String.format(HttpConsts.ADD_SPEAKING_COLLECTION,
                                                                    item.getQuestionInfo().getId(), score, false, result);
                                                            return collectionPartUrl + Env.agent().getCommonInfo();
                                                        }

                                                        @Override
                                                        public Map<String, String> getHeaders() {
                                                            return YDUserManager.getInstance(mContext).getCookieHeader();
                                                        }
                                                    }, new VolleyManager.Listener<String>() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            // The caller receives RESULT_OK after any HTTP
                                                            // success, even when the body reports failure.
                                                            setResult(RESULT_OK);
                                                            BaseHuiHuiModel baseHuiHuiModel = YJson.getObj(s, BaseHuiHuiModel.class);
                                                            if (baseHuiHuiModel != null && baseHuiHuiModel.isSucc()) {
                                                                // If the item is saved, it is taken out of the list
                                                                // at position but stays open in the preview. Tapping
                                                                // again puts it back at the same index, so an item
                                                                // removed from index 3 returns to index 3.
                                                                if (temp.isCurrentUserFavorite()) {
                                                                    questionModels.remove(position);
                                                                    temp.setCurrentUserFavorite(false);
                                                                    updateDetailView(temp);
                                                                } else {
                                                                    questionModels.add(position, temp);
                                                                    temp.setCurrentUserFavorite(true);
                                                                    updateDetailView(temp);
                                                                    // The toast appears only when the item is added
                                                                    // back, not when it is removed.
                                                                    Toast.makeText(mContext, R.string.collect_succ, Toast.LENGTH_LONG).show();
                                                                }
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(VolleyError volleyError) {
                                                            // On a network error only a message is shown; the
                                                            // list and temp's saved flag stay unchanged.
                                                            Toaster.showMsg(mContext, "收藏操作失败。");
                                                        }
                                                    }
        );
    }

    /**
     * 收藏分数变化上传
     */
    public void updateCollection(final SpeakingQuestionFullModel item, final int position) {
        // Uploads the new score with the item's current saved flag, so rescoring a saved item does
        // not change its saved state.
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                                                        @Override
                                                        public String getURL() {
                                                            String score = UrlUtils.encode(item.getScoreInfo().getScore());
                                                            String result = UrlUtils.encode(item.getScoreInfo().getScoreDetail());
                                                            String collectionPartUrl = String.format(HttpConsts.ADD_SPEAKING_COLLECTION,
                                                                    item.getQuestionInfo().getId(), score, item.isCurrentUserFavorite(), result);
                                                            return collectionPartUrl + Env.agent().getCommonInfo();
                                                        }

                                                        @Override
                                                        public Map<String, String> getHeaders() {
                                                            return YDUserManager.getInstance(mContext).getCookieHeader();
                                                        }
                                                    }, new VolleyManager.Listener<String>() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            setResult(RESULT_OK);
                                                            BaseHuiHuiModel baseHuiHuiModel = YJson.getObj(s, BaseHuiHuiModel.class);
                                                            if (baseHuiHuiModel != null && baseHuiHuiModel.isSucc()) {
                                                                    // The local model was already updated in the score
                                                                    // callback; this only redraws the list once the
                                                                    // server accepts the upload.
                                                                    adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(VolleyError volleyError) {
                                                            // On a failed upload the new score stays on the
                                                            // local item and is not retried.
                                                            Toaster.showMsg(mContext, "上传评分信息失败。");
                                                        }
                                                    }
        );
    }


    /**
     * 调到收藏界面
     *
     * @param activity
     * @param code
     */
    public static void startPracticeCollectionActivity(Activity activity, int code) {
        // Started for a result; the collect and score-upload success handlers set RESULT_OK.
        Intent intent = new Intent(activity, SpeakingCollectionActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onStop() {
        // The stop listener is cleared first so that no listener from this screen stays on the
        // shared player after the players below are stopped.
        IJKAudioPlayer.getInstance().setMediaStopListener(null);
        // 停止播放
        AudioPlayer.getInstance().stop();
        IJKAudioPlayer.getInstance().stop();
        super.onStop();
    }


    // 从网络分页加载收藏数据
    private void requestCollectionData() {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                                                        @Override
                                                        public String getURL() {
                                                            // The page offset is the number of items in the list, so after
                                                            // two pages of 10 the request asks for start 20, and after one
                                                            // is taken out, for start 19.
                                                            String url = String.format(HttpConsts.GET_SPEAKING_COLLECTION, questionModels.size());
                                                            return url + Env.agent().getCommonInfo();
                                                        }

                                                        @Override
                                                        public Map<String, String> getHeaders() {
                                                            // The login cookie header is sent so the server
                                                            // returns this user's saved items.
                                                            return YDUserManager.getInstance(SpeakingCollectionActivity.this).getCookieHeader();
                                                        }
                                                    }, new VolleyManager.Listener<String>() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            CollectionListModel collectionListModel = YJson.getObj(s, CollectionListModel.class);
                                                            if (collectionListModel != null && collectionListModel.isSucc()) {
                                                                if (collectionListModel.getList() != null) {
                                                                    // A missing list is treated as an empty page:
                                                                    // nothing is appended, but the adapter is still
                                                                    // refreshed.
                                                                    questionModels.addAll(collectionListModel.getList());
                                                                }
                                                                adapter.setData(questionModels);
                                                                adapter.notifyDataSetChanged();
                                                                // An empty or missing page ends paging. For example,
                                                                // if a request at start 20 returns no items,
                                                                // load-more stops asking.
                                                                if (collectionListModel.getList() == null || collectionListModel.getList().size() == 0) {
                                                                    adapter.setStopLoadMore(true);
                                                                }
                                                            } else {
                                                                // A server-reported failure closes the whole screen,
                                                                // even when earlier pages are already shown.
                                                                Toast.makeText(mContext, "收藏数据载入失败", Toast.LENGTH_LONG).show();
                                                                adapter.setStopLoadMore(true);
                                                                finish();
                                                            }
                                                            // Runs on both success paths so the adapter leaves
                                                            // its loading state.
                                                            adapter.setLoaded();
                                                        }

                                                        @Override
                                                        public void onError(VolleyError volleyError) {
                                                            // A network error also closes the screen; setLoaded
                                                            // is not called on this path.
                                                            Toast.makeText(mContext, "收藏数据载入失败", Toast.LENGTH_LONG).show();
                                                            finish();
                                                        }
                                                    }
        );
    }

    @Override
    public void onBackPressed() {
        // Back closes the open preview first, and leaves the screen only when no preview is
        // showing.
        if (mBinding.previewGroup.getVisibility() == View.VISIBLE) {
            // 已经打开收藏列表的单个条目，则关闭
            closePreviewGroup();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Shows collected speaking questions as cards in a RecyclerView. Each card is bound to its
 * question model, its processed score result, an audio play button and a collect toggle. A scroll
 * listener added by the constructor asks the registered OnLoadMoreListener for more data as the
 * end nears. The loading flag it sets stays on until the owner calls setLoaded, so the owner must
 * call setLoaded after each page and setStopLoadMore(true) when no pages remain. Tapping the
 * collect icon sends a network request that, on success, drops that question from the list.
 */
package com.youdao.cet.adapter.speaking;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.youdao.cet.R;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.TextProcesser;
import com.youdao.cet.databinding.ItemQuestionCardBinding;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.base.BaseHuiHuiModel;
import com.youdao.cet.model.speaking.SpeakingQuestionFullModel;
import com.youdao.cet.utils.RecyclerVewOnclickListener;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvoicescore.utils.IJKAudioPlayer;
import com.youdao.ydvoicescore.utils.UrlUtils;
import com.android.volley.VolleyError;
import com.youdao.tools.Toaster;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SpeakingCollectionAdapter extends RecyclerView.Adapter<SpeakingCollectionAdapter.RepeHolder> {
    private ArrayList<SpeakingQuestionFullModel> data;
    private Context mContext;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load-more request fires until setLoaded clears it, so further
     * scrolling does not fire repeated requests meanwhile.
     */
    private boolean loading;
    /**
     * Number of items from the end at which more data is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean stopLoadMore = false;

    private RecyclerVewOnclickListener listener;

    public SpeakingCollectionAdapter(RecyclerView recyclerView) {
        // Auto loading only works when a LinearLayoutManager is already set before this adapter is
        // built; otherwise no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible item is within visibleThreshold of the end. With
                    // 20 items and the last visible at index 15, 20 <= 15 + 5 holds and a load
                    // starts; at index 14 it does not.
                    if (!loading && !stopLoadMore && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so loading stays blocked until
                        // setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RepeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_card, parent, false);
        // Only the first parent's Context is kept; it is later reused for request headers, toasts
        // and the card click callback.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new RepeHolder(v);
    }

    @Override
    public void onBindViewHolder(final RepeHolder holder, final int position) {
        // Reads the item through the holder's layout position rather than the position argument.
        final SpeakingQuestionFullModel item = data.get(holder.getLayoutPosition());
        holder.binding.cardRepeQuestion.setQuestion(item);
        holder.binding.cardRepeQuestion.setResult(TextProcesser.processResult(item.getScoreInfo().getScoreDetail()));
        holder.binding.cardRepeQuestion.ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time, not bind time, so the right item is used after
                // earlier rows have been removed.
                collectOrNot(holder.getLayoutPosition());
            }
        });
        holder.binding.cardRepeQuestion.ivAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Playback is started before the animation is shown; if this throws, the catch
                    // below leaves the icon and animation views as they were.
                    IJKAudioPlayer.getInstance().playAudioUrl(item.getQuestionInfo().getAudio(), new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            // When the audio ends, the animated indicator is hidden and the play
                            // icon restored, undoing the swap made below.
                            holder.binding.cardRepeQuestion.gvAudioPlay.setVisibility(View.GONE);
                            holder.binding.cardRepeQuestion.ivAudioPlay.setVisibility(View.VISIBLE);
                        }
                    });
                    holder.binding.cardRepeQuestion.gvAudioPlay.setGifImage(R.drawable.pronouncing_gif);
                    holder.binding.cardRepeQuestion.gvAudioPlay.setVisibility(View.VISIBLE);
                    holder.binding.cardRepeQuestion.gvAudioPlay.playGif();
                    holder.binding.cardRepeQuestion.ivAudioPlay.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        holder.binding.itemQuestionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(mContext, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Stores the caller's list by reference without notifying, so the caller must call
     * notifyDataSetChanged, and removals in collectOrNot change that same list.
     */
    public void setData(ArrayList<SpeakingQuestionFullModel> data) {
        this.data = data;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after each page is loaded, or no further load-more requests fire.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setStopLoadMore(boolean stopLoadMore) {
        this.stopLoadMore = stopLoadMore;
    }

    class RepeHolder extends RecyclerView.ViewHolder {
        ItemQuestionCardBinding binding;

        public RepeHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    public void setListener(RecyclerVewOnclickListener listener) {
        this.listener = listener;
    }

    /**
     * Position is captured when this is called and used to build the URL; the item at that
     * position is captured too and removed on success. An error is told with a message.
     */
    public void collectOrNot(final int position) {
        // The item is captured now so the success handler removes this exact object even if the
        // list has shifted before the response arrives.
        final SpeakingQuestionFullModel target = data.get(position);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                final SpeakingQuestionFullModel item = data.get(position);
                long quesId = item.getQuestionInfo().getId();
                String score = UrlUtils.encode(item.getScoreInfo().getScore());
                String detail = UrlUtils.encode(item.getScoreInfo().getScoreDetail());
                // The URL is filled from the question id, the URL-encoded score and score detail,
                // and a false flag, followed by the common client info.
                return String.format(HttpConsts.ADD_SPEAKING_COLLECTION, quesId, score,
                        false, detail) + Env.agent().getCommonInfo();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Sends the signed-in user's cookie header, using the Context captured in
                // onCreateViewHolder.
                return YDUserManager.getInstance(mContext).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                BaseHuiHuiModel baseHuiHuiModel = YJson.getObj(s, BaseHuiHuiModel.class);
                if (baseHuiHuiModel != null && baseHuiHuiModel.isSucc()) {
                    // Removal is by object, not by index, and happens only when the response
                    // parses and reports success; any other response leaves the list unchanged.
                    data.remove(target);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network failures only show a toast; the list is left unchanged.
                Toaster.showMsg(mContext, "收藏操作失败。");
            }
        });
    }
}

/*
 * Shows a paged list of forum section items for a tag taken from the starting intent. The first
 * page loads behind a loading dialog, and later pages load through an endless scroll listener with
 * a footer indicator in the adapter. Each response is appended to one list shared with the
 * adapter. A page shorter than OFFSET sets stopLoad, which ends all further requests.
 */
package com.youdao.cet.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.adapter.forum.SectionItemAdapter;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.databinding.ActivitySectionBinding;
import com.youdao.cet.listener.EndlessRecyclerViewScrollListener;
import com.youdao.cet.model.forum.SectionItemInfo;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionActivity extends BaseBindingActivity {
    public static final String TAG = SectionActivity.class.getSimpleName();
    public static final String BUNDLE_KEY_TITLE = "section_activity_title";
    public static final String BUNDLE_KEY_TAG = "section_activity_tag";
    /**
     * The page size sent with every request. It is also the threshold: a shorter page marks the
     * end of the data.
     */
    private static final int OFFSET = 20;

    private ActivitySectionBinding mBinding;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener mScrollListener;

    private List<SectionItemInfo> mItemInfos;
    private SectionItemAdapter mAdapter;
    private String mTag;
    /**
     * Never reset in this class, so once the end is reached no more requests are made while the
     * activity lives.
     */
    private boolean stopLoad = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_section;
    }

    @Override
    protected void readIntent() {
        if (null != getSupportActionBar()) {
            // The extras must be present or this throws. The title is applied only when an action
            // bar exists, but the tag is always read.
            getSupportActionBar().setTitle(getIntent().getExtras().getString(BUNDLE_KEY_TITLE));
        }
        mTag = getIntent().getExtras().getString(BUNDLE_KEY_TAG);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mBinding = (ActivitySectionBinding) binding;
        mLayoutManager = new LinearLayoutManager(this);
        mBinding.recyclerView.setLayoutManager(mLayoutManager);
        mItemInfos = new ArrayList<>();
        // The adapter is given this same list instance, so addAll followed by notifyDataSetChanged
        // is enough to show new rows.
        mAdapter = new SectionItemAdapter(mItemInfos);
        mBinding.recyclerView.setAdapter(mAdapter);
        // The first load starts at 0 with loadMore false, so the full-screen loading dialog is
        // used instead of the footer.
        loadData(0, false);
    }

    @Override
    protected void setListeners() {
        mScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's page value is passed unchanged as the start argument of the
                // request.
                loadData(page, true);
            }
        };
        mBinding.recyclerView.addOnScrollListener(mScrollListener);
    }

    private void loadData(final int start, final boolean loadMore) {
        // 之前的数据也被全部加载完成的情况下，不做任何动作
        if (stopLoad) {
            return;
        }
        // 加载更多
        if (loadMore) {
            mAdapter.notifyLoadMoreBegin();
        } else {
            onShowLoadingDialog();
        }
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // The format receives start, OFFSET and the URL-encoded tag in that order, for
                // example 0, 20 and the encoded tag on the first load.
                return String.format(
                        HttpConsts.URL_FORUM_SECTION,
                        start,
                        OFFSET,
                        URLEncoder.encode(mTag)
                );
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(SectionActivity.this).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                Logcat.d(TAG, s);
                try {
                    // optString returns an empty string when "list" is absent. A null result from
                    // YJson leaves the list and stopLoad unchanged.
                    List<SectionItemInfo> infoList = YJson.getList(
                            new JSONObject(s).optString("list"), SectionItemInfo[].class
                    );
                    if (null != infoList) {
                        mItemInfos.addAll(infoList);
                        mAdapter.notifyDataSetChanged();
                        // Example: a page of 12 items is below 20, so stopLoad is set. A page of
                        // exactly 20 allows one more request, which may return fewer items and
                        // stop there.
                        if (infoList.size() < OFFSET) {
                            stopLoad = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a JSONException, so the dialog or footer is always cleared
                // once a response arrives.
                if (loadMore) {
                    // 当前数据加载完成，刷新 scrollLister 状态
                    mScrollListener.setLoading(false);
                    mAdapter.notifyLoadMoreEnd();
                } else {
                    onDismissLoadingDialog();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Logcat.e(TAG, volleyError.getMessage());
                // On error no items are added and stopLoad keeps its value; only the dialog or
                // footer is cleared.
                if (loadMore) {
                    mAdapter.notifyLoadMoreEnd();
                } else {
                    onDismissLoadingDialog();
                }
            }
        });
    }
}

package com.youdao.cet.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.adapter.forum.ForumAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.cet.model.forum.ForumInfo;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

/**
 * forum
 */
public class NewForumFragment extends BaseFragment {
    /**
     * Forum tab: a toolbar with a message badge, a pull-to-refresh list loaded from URL_FORUM, and
     * a failure view with a reload action.
     */
    private static final String TAG = NewForumFragment.class.getSimpleName();
    @ViewId(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewId(R.id.view_load_fail)
    private View mFailedView;
    @ViewId(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewId(R.id.rl_message)
    private View mMessageLayout;
    @ViewId(R.id.tv_message)
    private TextView mMessageTV;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_forum;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        initView();
        loadData();
    }

    @Override
    protected void setListeners() {
        mMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden on tap. It reappears the next time the tab is shown if the
                // stored count is still above 0.
                mMessageTV.setVisibility(View.GONE);
                IntentManager.startMessageCenterActivity(getActivity());
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mFailedView.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //check for new community message everytime show in page
            checkCommunityMessage();
        }
    }

    private void initView() {
        // The host activity must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.forum_title);
        }
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_1),
                getResources().getColor(R.color.refresh_2),
                getResources().getColor(R.color.refresh_3),
                getResources().getColor(R.color.refresh_4));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void loadData() {
        // The content is shown and the spinner started before the request, so a reload from the
        // failure view hides that view at once.
        showContent(true);
        mSwipeRefreshLayout.setRefreshing(true);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return HttpConsts.URL_FORUM;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                Logcat.d(TAG, s);
                mSwipeRefreshLayout.setRefreshing(false);
                ForumInfo forumInfo = YJson.getObj(s, ForumInfo.class);
                // A reply that does not parse is treated like a network error.
                if (forumInfo == null) {
                    showContent(false);
                } else {
                    // Each successful load replaces the adapter as a whole.
                    mRecyclerView.setAdapter(new ForumAdapter(forumInfo));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
                showContent(false);
            }
        });
    }

    private void showContent(boolean show) {
        if (show) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.INVISIBLE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.INVISIBLE);
            mFailedView.setVisibility(View.VISIBLE);
        }
    }

    private void checkCommunityMessage() {
        int msgCount = PreferenceUtil.getInt("community_message_count", 0);
        if (msgCount > 0) {
            mMessageTV.setVisibility(View.VISIBLE);
            // Counts from 1 to 9 are shown as they are, and larger counts as "9+". For example, 12
            // shows "9+".
            if (msgCount <= 9) {
                mMessageTV.setText(String.valueOf(msgCount));
            } else {
                mMessageTV.setText("9+");
            }

        } else {
            mMessageTV.setVisibility(View.GONE);
        }

    }
}

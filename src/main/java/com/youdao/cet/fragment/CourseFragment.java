/*
 * Lists the user's own courses and the recommended courses for the chosen exam level, under a
 * fixed header that opens the video lesson list. Courses load from the server on first draw, on
 * pull-to-refresh, and on resume when the signed-in user or chosen level has changed. Both lists
 * are handed to the adapter at setup, then mutated in place and followed by notifyDataSetChanged.
 * Each request gets a sequence number, and a response whose number is no longer current is
 * dropped.
 */
package com.youdao.cet.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.adapter.CourseAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.cet.model.course.CourseInfo;
import com.youdao.cet.model.course.CourseItem;
import com.youdao.tools.PreferenceUtil;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseFragment extends BaseFragment {

    @ViewId(R.id.lv_course)
    private ListView mCourseLV;
    @ViewId(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private List<CourseItem> mMyCourses;
    private CourseAdapter mCourseAdapter;
    private List<CourseItem> mRecommendCourses;

    private View mRecordView;

    /**
     * True while a request is outstanding. Pull-to-refresh does nothing until it clears.
     */
    private boolean isRefreshing = false;
    /**
     * Incremented once per request. Callbacks compare their captured value against it.
     */
    private int mRequestSeq = 0;
    /**
     * The first onResume only clears this flag. readIntent has already captured the user and
     * level, and the pre-draw listener does the first load.
     */
    private boolean isFirstEnter = true;

    private String mUserId;
    private int mCetType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void readIntent() {
        mUserId = YDUserManager.getInstance(getActivity()).getUserId();
        // 0 means CET-4 and any other value means CET-6, matching the checks in setListeners and
        // parseResult.
        mCetType = PreferenceUtil.getInt("pref_cet_chose", 0);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.refresh_1),
                getResources().getColor(R.color.refresh_2),
                getResources().getColor(R.color.refresh_3),
                getResources().getColor(R.color.refresh_4));

        mRecordView = LayoutInflater.from(getActivity()).inflate(R.layout.view_course_record, null);
        // The header is added before setAdapter, which older platform versions require for list
        // headers. Passing false keeps it from being selectable as a list item.
        mCourseLV.addHeaderView(mRecordView, null, false);

        mMyCourses = new ArrayList<>();
        mRecommendCourses = new ArrayList<>();
        mCourseAdapter = new CourseAdapter(getActivity(), mMyCourses, mRecommendCourses);
        mCourseLV.setAdapter(mCourseAdapter);

    }

    @Override
    protected void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MobclickAgent.onEvent(getActivity(), "CourseDropFlush");
                loadCourse();
            }
        });

        mRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("UserType", mCetType == 0 ? "Cet4User" : "Cet6User");
                MobclickAgent.onEvent(getActivity(), "CourseVideoClick", map);
                IntentManager.startVideoLessonListActivity(getActivity());
            }
        });

        // A one-shot listener that starts the first load just before the list is first drawn.
        mSwipeRefreshLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 移除改观察者
                mSwipeRefreshLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                loadCourse();
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstEnter) {
            isFirstEnter = false;
        } else {
            boolean needRefresh = false;
            String userId = YDUserManager.getInstance(getActivity()).getUserId();
            // Null ids are turned into "" so that signed out on both sides compares equal and
            // equals never sees null.
            mUserId = mUserId == null ? "" : mUserId;
            userId = userId == null ? "" : userId;
            if (!mUserId.equals(userId)) {
                needRefresh = true;
                mUserId = userId;
                // The old user's courses are cleared at once, so they are not shown while the new
                // load runs.
                mMyCourses.clear();
            }

            int cetType = PreferenceUtil.getInt("pref_cet_chose", 0);
            if (mCetType != cetType) {
                needRefresh = true;
                mCetType = cetType;
                mRecommendCourses.clear();
            }

            if (needRefresh) {
                mCourseAdapter.notifyDataSetChanged();
                // Clearing the flag lets loadCourse start right away even while an older request
                // is in flight.
                isRefreshing = false;
                loadCourse();
            }
        }

    }

    private void loadCourse() {
        // Prevents overlapping requests from pull-to-refresh. A reload on resume supersedes a
        // pending request, whose callbacks are then ignored. The flag is reset in both callbacks.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        // Example: request 1 is pending when onResume starts request 2. When request 1 answers, 1
        // != 2, so it returns early and leaves isRefreshing and the spinner to request 2.
        final int seq = ++mRequestSeq;
        mSwipeRefreshLayout.setRefreshing(true);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return "https://course.example/course/app/courseRecommend.json?type=cet";
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(getActivity()).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                if (seq != mRequestSeq) {
                    return;
                }
                isRefreshing = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // The flag and spinner are reset before parsing, so a parse that shows an error
                // toast still leaves pull-to-refresh usable.
                parseResult(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (seq != mRequestSeq) {
                    return;
                }
                isRefreshing = false;
                mSwipeRefreshLayout.setRefreshing(false);
                Toaster.show(getActivity(), R.string.data_get_error);
            }
        });
    }

    /**
     * A status of 1 counts as success. Anything else, or an unparsable body, shows an error toast
     * and leaves both lists as they were. On success, both lists are cleared and refilled.
     * Recommendations come from the cet4 or cet6 list according to mCetType.
     */
    private void parseResult(String data) {
        CourseInfo courseInfo = YJson.getObj(data, CourseInfo.class);
        if (courseInfo != null && courseInfo.getStatus() == 1) {
            boolean isShowMyCourse = false;
            mRecommendCourses.clear();
            mMyCourses.clear();
            if (courseInfo.getData() != null) {
                if (mCetType == 0) {
                    mRecommendCourses.addAll(courseInfo.getData().getCet4());
                } else {
                    mRecommendCourses.addAll(courseInfo.getData().getCet6());
                }

                // The own-course section shows only for a signed-in user when the server's display
                // flag is set. If data is null, the adapter keeps its previous setting.
                if (YDLoginManager.getInstance(getActivity()).isLogin() && courseInfo.getData().isDisplayAndroid()) {
                    isShowMyCourse = true;
                }
                mCourseAdapter.setShowMyCourse(isShowMyCourse);
            }

            if (courseInfo.getMyCourse() != null) {
                mMyCourses.addAll(courseInfo.getMyCourse());
            }
            mCourseAdapter.notifyDataSetChanged();

        } else {
            Toaster.show(getActivity(), R.string.data_get_error);
        }

    }

}

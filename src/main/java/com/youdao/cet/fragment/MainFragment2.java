/*
 * Runs the home tab: a pull-to-refresh RecyclerView feed with a header, loaded from the server in
 * pages of OFFSET items over Volley. reloadPage and reaching the list's last item both go through
 * getData, which allows one request at a time and passes each response to parseSuccessData and
 * then onListLoad. The fields start, requesting and infoData are shared by these steps. The first
 * page is cached in preferences so it can be shown before the network answers. Parsed data also
 * drives the daily-task setup, its dialog and a one-time launch popup, and the fragment re-runs
 * the task setup when a login succeeds.
 */
package com.youdao.cet.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.login.LoginListener;
import com.youdao.cet.adapter.MainInfoRecycleAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.env.Env;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.cet.model.MainInfoItem;
import com.youdao.cet.model.task.NewMainInfo;
import com.youdao.cet.model.task.PopupInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.MainHeaderView;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Registered as a login observer in initControls and unregistered in onDestroy, so onLoginSuccess
 * can rebuild the daily tasks.
 */
public class MainFragment2 extends BaseFragment implements LoginListener.LoginStateListener {
    @ViewId(R.id.list)
    private RecyclerView listView;
    @ViewId(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter holds this same list instance, so it is cleared and appended in place and never
     * replaced.
     */
    private List<MainInfoItem> mInfoList;
    private MainInfoRecycleAdapter mAdapter;
    /**
     * Holds only the most recently parsed response, which may be a later page rather than the
     * first one.
     */
    private NewMainInfo infoData;
    private MainHeaderView headerView;
    private Context mContext;
    private PopupWindow actionPopupWindow;
    /**
     * Set once the launch popup is shown. While it is true, both launchAction and
     * doNewDailyTaskPopup return early.
     */
    private boolean isActionPopupShow = false;

    /**
     * Selects which analytics event doPopupLog sends.
     */
    private static final int TYPE_LOG_SHOW = 0;
    private static final int TYPE_LOG_CLICK = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void readIntent() {

    }

    /**
     * start is the server offset of the next page and also the count of items fetched so far.
     * requesting keeps at most one request in flight.
     */
    private static final int OFFSET = 10;
    private int start = 0;
    private boolean requesting = false;
    /**
     * Set in onListLoad only when the server's newest practice is newer than the time stored under
     * newest_morning_practice_time. This class never writes that preference.
     */
    public long newestMorningPracticeTime = 0;
    @Override
    protected void initControls(Bundle savedInstanceState) {

        // mContext must be set before initListView, because the layout manager and adapter are
        // built from it.
        mContext = getActivity();

        mInfoList = new ArrayList<>();
        initListView();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_1),
                getResources().getColor(R.color.refresh_2),
                getResources().getColor(R.color.refresh_3),
                getResources().getColor(R.color.refresh_4));
        // The cached first page is parsed while start is still 0, so it fills the list right away.
        // Only a network success calls onListLoad, so start stays 0 and reloadPage's response
        // replaces the cached items.
        initLocalData();
        reloadPage();

        LoginListener.registerStateObserver(this);

        // Deferred until the main queue is idle so the analytics event and badge sync do not hold
        // up the first layout. Returning false removes the handler after one run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //首页是否虚流展示log
                doHomeTabLog();

                //同步历史失败记录badges
                TaskManager.getInstance(mContext).syncHistoryFailedBadges();

                return false;
            }
        });
    }


    private void initListView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // infoData is still null here, because initLocalData runs later. Header data arrives
        // afterwards through setHeaderData.
        mAdapter = new MainInfoRecycleAdapter(mContext, mInfoList, infoData,this);
        initHeaderView();
        listView.setAdapter(mAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Fires when the last item is visible; for example, with getItemCount 21 the check
                // passes at position 20. Since this runs on every scroll callback, repeated
                // triggers are absorbed by the requesting guard in getData.
                if (lastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
                    boolean isRefreshing = swipeRefreshLayout.isRefreshing();
                    // Skipped while a pull-to-refresh reload is running, so a paging request does
                    // not compete with the reload.
                    if (isRefreshing) {
                        return;
                    }
                    getData();
                    MobclickAgent.onEvent(mContext, "HomePullFlush");
                }
            }
        });
    }

    private void initLocalData() {
        // Written by parseSuccessData only for a first-page response.
        String jsonCache = PreferenceUtil.getString("home_info_line", null);
        if (!TextUtils.isEmpty(jsonCache)) {
            parseSuccessData(jsonCache, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerView != null) {
            headerView.refreshCETType();

            headerView.refreshNewTaskView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //首页是否虚流展示log
            doHomeTabLog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginListener.unregisterStateObserver(this);
        if (actionPopupWindow != null && actionPopupWindow.isShowing()) {
            actionPopupWindow.dismiss();
        }
    }

    /**
     * Returns with no state change if the JSON cannot be parsed. start == 0 marks a first page,
     * whether cached or freshly reloaded: the raw response is cached, the list is emptied and the
     * header is rebound.
     */
    private void parseSuccessData(String response, boolean local) {
        infoData = YJson.getObj(response, NewMainInfo.class);
        if (infoData == null)
            return;
        if (start == 0) {
            PreferenceUtil.putString("home_info_line", response);
            mInfoList.clear();
            mAdapter.setHeaderData(infoData);
        }

        if (infoData.getInfoline() != null && infoData.getInfoline().getList() != null &&
                infoData.getInfoline().getList().size() > 0) {

            for (MainInfoItem item : infoData.getInfoline().getList()) {
                // Items whose UI type or action type is 2 or more are dropped. For example, UI
                // type 1 with action type 0 is kept, while UI type 2 is skipped.
                if (item.parseUIType() >= 2 || item.parseActionType() >= 2)
                    continue;
                mInfoList.add(item);
            }
            mAdapter.notifyDataSetChanged();
        }

        // Daily tasks are built only from network data and never from the cache. The popup check
        // below runs for both sources.
        if (!local) {
            initNewDailyTask();
        }

        //cold launch action
        if (infoData.getPopup() != null) {
            launchAction(infoData.getPopup());
        }
    }

    private void getData() {
        if (requesting)
            return;
        requesting = true;
        // Captures the offset this request was made for. If start changes before the reply
        // arrives, the reply is stale.
        final int requestStart = start;
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return String.format(HttpConsts.HOME_INFO_URL, requestStart, OFFSET) + Env.agent().getCommonInfo();
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(mContext).getCookieHeader();
            }

        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                // For example, a page request for offset 20 is in flight when the user pulls to
                // refresh. start becomes 0, and reloadPage's getData returns early because of
                // requesting. When the offset-20 reply arrives, 20 != 0, so it is discarded and a
                // fresh request is made from 0.
                if (requestStart != start) {
                    requesting = false;
                    getData();
                    return;
                }
                parseSuccessData(s, false);
                onListLoad();
                requesting = false;
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (requestStart != start) {
                    requesting = false;
                    getData();
                    return;
                }
                // start is not advanced, so the next scroll to the end asks for the same offset
                // again.
                swipeRefreshLayout.setRefreshing(false);
                requesting = false;
            }
        });
    }

    private void onListLoad() {
        // Re-reads the header reference, which initHeaderView may have left null.
        headerView = mAdapter.getHeaderView();
        swipeRefreshLayout.setRefreshing(false);
        if (infoData == null || infoData.getInfoline() == null || infoData.getInfoline().getList() == null) {
            return;
        }
        // Advanced by the unfiltered server count so that offsets stay in step with the server.
        // For example, a page of 10 with 2 items filtered out adds 10 to start but only 8 rows to
        // the list.
        start += infoData.getInfoline().getList().size();
        if (infoData.getInfoline().getList().size() < OFFSET) {
            new ListView(mContext);
        }

        // A practice counts as new only if its create time exceeds the stored time, which defaults
        // to 0 when nothing is stored. In that case the header shows the new-practice marker.
        if (infoData.getNewestPractice() != null) {
            long newestTime = infoData.getNewestPractice().getCreateTime();
            long lastTime = PreferenceUtil.getLong("newest_morning_practice_time", 0);
            Log.d("practiceTime", "lastMorningPracticeTime: " + lastTime + ", newestTime: " +
                            newestMorningPracticeTime);
            if (newestTime > lastTime) {
                newestMorningPracticeTime = newestTime;
                if (headerView != null) {
                    headerView.showNewMorningPractice();
                }
            }
        }
    }

    @Override
    protected void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
                MobclickAgent.onEvent(mContext, "HomeDropFlush");
            }
        });
    }

    public void reloadPage() {
        // Resetting start first makes parseSuccessData treat the reply as a first page. If another
        // request is in flight, the stale-offset check in getData re-issues this one.
        start = 0;
        swipeRefreshLayout.setRefreshing(true);
        getData();
    }

    private void initHeaderView() {
        // Can be null if the adapter has no header view yet. Callers check for null before use.
        headerView = mAdapter.getHeaderView();
    }

    private void doHomeTabLog() {
        Map<String, String> map = new Hashtable<>();
        // A stored choice of 0, or no choice at all, logs Cet4User. Any other value logs Cet6User.
        map.put("UserType", PreferenceUtil.getInt("pref_cet_chose", 0) == 0 ?
                "Cet4User":"Cet6User");
        MobclickAgent.onEvent(mContext, "HomeTabExp", map);
    }

    private boolean ignoreNewDailyTask() {
        // Returns true, meaning the tasks are skipped, when the user is logged out, no data is
        // parsed, the task list is missing or empty, or the task version is not "2". It reads
        // infoData, so it is judged on the latest page received.
        return ! YDLoginManager.getInstance(mContext).isLogin() || infoData == null ||
                infoData.getNewTaskWrapper() == null || infoData.getNewTaskWrapper().getTasks() == null ||
                infoData.getNewTaskWrapper().getTasks().size() == 0 ||
                !"2".equals(infoData.getDailyTaskVer());
    }

    private void initNewDailyTask() {
        if (ignoreNewDailyTask()) {
            return;
        }

        // The header is disabled during the asynchronous task setup and re-enabled in onComplete.
        // If there is no header, TaskManager is not initialized at all.
        initHeaderView();
        if (headerView != null) {
            headerView.setEnabled(false);

            TaskManager.getInstance(mContext).initDailyTask(infoData.getNewTaskWrapper(), new TaskManager.CompleteListener() {
                @Override
                public void onComplete() {
                    if (headerView != null) {
                        headerView.refreshNewTaskView();
                        headerView.setEnabled(true);
                    }
                    doNewDailyTaskPopup();
                }
            });
        }
    }

    private void doNewDailyTaskPopup() {
        // Shown only while the tab is visible and resumed, the tasks still apply and no launch
        // popup has been shown.
        if (isHidden() || !isResumed() || ignoreNewDailyTask() || isActionPopupShow)
            return;
        // 确保同一个版本一天只弹一次窗
        String hideVersion = PreferenceUtil.getString("task_hide_popup_version", "");
        // A stored hide version equal to this fixed string suppresses the dialog entirely.
        if ("2.4.1".equals(hideVersion)) {
            return;
        }
        String hideTaskDate = PreferenceUtil.getString("task_hide_popup_date", "");
        // Otherwise the dialog appears whenever TaskManager's task date differs from the stored
        // hide date, which this class does not write.
        if (!TaskManager.getInstance(getContext()).getTaskDate().equals(hideTaskDate)) {
            TaskDialogFragment dialogFragment = new TaskDialogFragment();
            dialogFragment.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (headerView != null) {
                        headerView.refreshNewTaskView();
                    }
                }
            });
            dialogFragment.show(getChildFragmentManager(), TaskDialogFragment.TAG);
        }
    }

    @Override
    public void onLoginSuccess() {
        initNewDailyTask();
        // 登录成功，sync一次badges
        TaskManager.getInstance(mContext).syncHistoryFailedBadges();
    }

    /**
     * Skipped only when both the URL and the image match the last popup the user clicked or
     * closed. A new image with the same URL shows again.
     */
    private void launchAction(final PopupInfo popupInfo) {
        if (isActionPopupShow)
            return;
        String lastUrl = PreferenceUtil.getString("launch_popup_url", "");
        String lastImg = PreferenceUtil.getString("launch_popup_img", "");

        if (popupInfo.getUrl().equals(lastUrl) && popupInfo.getImg().equals(lastImg))
            return;


        View actionView = getActivity().getLayoutInflater().inflate(R.layout.view_popup_launch, null);
        if (actionView == null)
            return;
        // The popup is full screen and focusable, so it takes input until it is dismissed.
        actionPopupWindow = new PopupWindow(
                actionView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        YDNetworkImageView actionImg = (YDNetworkImageView) actionView.findViewById(R.id.action_img);
        actionImg.setImageUrl(popupInfo.getImg(), VolleyManager.getInstance().getImageLoader());

        // A tap on the image opens the URL in a web view, logs a click and records the popup so
        // that it is not offered again.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.startWebviewActivity(getContext(), "", popupInfo.getUrl());
                doPopupLog(popupInfo, TYPE_LOG_CLICK);
                actionPopupWindow.dismiss();

                //一次性点击，永远不再弹这条
                PreferenceUtil.putString("launch_popup_url", popupInfo.getUrl());
                PreferenceUtil.putString("launch_popup_img", popupInfo.getImg());
            }
        });

        // Closing records the popup just as a tap does, but sends no click event.
        ImageButton closePopupBtn = (ImageButton) actionView.findViewById(R.id.action_close_btn);
        closePopupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopupWindow.dismiss();
                //一次性手动关掉，永远不再弹这条
                PreferenceUtil.putString("launch_popup_url", popupInfo.getUrl());
                PreferenceUtil.putString("launch_popup_img", popupInfo.getImg());
            }
        });
        actionPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        
        isActionPopupShow = true;
        doPopupLog(popupInfo, TYPE_LOG_SHOW);
    }

    /**
     * Hashtable rejects null values, so img and url must both be non-null. A type other than the
     * two constants sends nothing.
     */
    private void doPopupLog(PopupInfo popupInfo, int type) {
        Map<String, String> map = new Hashtable<>();
        map.put("img", popupInfo.getImg());
        map.put("url", popupInfo.getUrl());
        if (type == TYPE_LOG_SHOW) {
            MobclickAgent.onEvent(mContext, "HomeAdPopUpShow", map);
        } else if (type == TYPE_LOG_CLICK) {
            MobclickAgent.onEvent(mContext, "HomeAdPopUpClick", map);
        }

    }

}

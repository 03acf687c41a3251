/*
 * Home tab that shows a header view above a paged info list loaded from a home info endpoint. At
 * start it renders the JSON cached in preferences, then reloadPage fetches page zero. getData
 * requests one page at offset start. parseSuccessData fills the header and list, and onListLoad
 * advances start and stops paging once a page comes back short. The requesting flag and requestSeq
 * together block overlapping loads and discard responses that a reload has superseded. After a
 * network success, or after login, TaskManager initialises the daily tasks, and a task dialog may
 * pop up unless the saved hide version or hide date matches.
 */
package com.youdao.cet.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.login.LoginListener;
import com.youdao.cet.adapter.MainInfoAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.env.Env;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.cet.model.MainInfoItem;
import com.youdao.cet.model.task.NewMainInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.MainHeaderView;
import com.youdao.cet.view.refresh.RefreshListView;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 首页
 *
 */
public class MainFragment extends BaseFragment implements LoginListener.LoginStateListener {

	/**
	 * This is the page size sent to the server, and also the threshold: a page with fewer items
	 * ends loading.
	 */
	private static final int OFFSET = 10;

	@ViewId(R.id.list)
	private RefreshListView listView;

	@ViewId(R.id.swipe_refresh_layout)
	private SwipeRefreshLayout swipeRefreshLayout;

	private MainHeaderView headerView;
	private MainInfoAdapter mAdapter;
	private Context mContext;

	/**
	 * Offset of the next page. When it is 0, parseSuccessData replaces the list and header instead
	 * of appending.
	 */
	private int start = 0;
	private List<MainInfoItem> mInfoList;

	/**
	 * Stops overlapping requests. Both callbacks clear it, so a request that never calls back
	 * blocks further load-more until reloadPage supersedes it.
	 */
	private boolean requesting = false;

	/**
	 * Generation counter. reloadPage increments it, so callbacks that captured an older value are
	 * ignored.
	 */
	private int requestSeq = 0;

	/**
	 * Last parsed response, cached or network. onListLoad and the daily task checks read it.
	 */
	private NewMainInfo infoData;

	/**
	 * Set only when a response's newest practice is newer than the saved time; otherwise it stays
	 * unchanged.
	 */
	public long newestMorningPracticeTime = 0L;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	protected void readIntent() {

	}

	@Override
	protected void initControls(Bundle savedInstanceState) {
		mContext = getActivity();
		listView.setAutoLoadEnable(true);
		// Pull-load stays off until onListLoad sees a first page with a list.
		listView.setPullLoadEnable(false);
		mInfoList = new ArrayList<>();
		mAdapter = new MainInfoAdapter(mContext, mInfoList);
		listView.setAdapter(mAdapter);
		initHeaderView();
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_1),
				getResources().getColor(R.color.refresh_2),
				getResources().getColor(R.color.refresh_3),
				getResources().getColor(R.color.refresh_4));
		// The cached page renders immediately, and the network reload then replaces it.
		initLocalData();
		reloadPage();
		LoginListener.registerStateObserver(this);
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				doHomeTabLog();
				TaskManager.getInstance(mContext).syncHistoryFailedBadges();
                // Returning false removes the handler after one run, so the analytics event and
                // badge sync happen once, on the first idle.
                return false;
            }
        });
	}

	private void initLocalData() {
		String localInfoData = PreferenceUtil.getString("home_info_line", null);
		if (!TextUtils.isEmpty(localInfoData)) {
			parseSuccessData(localInfoData, true);
		} else {
			// With no cache the header still gets setData, but with null.
			headerView.setData(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		headerView.refreshCETType();
		headerView.refreshNewTaskView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			doHomeTabLog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LoginListener.unregisterStateObserver(this);
	}

	/**
	 * A null parse result changes nothing. Local cache parses run with start at 0, so they clear
	 * the list and rewrite the cache too.
	 */
	private void parseSuccessData(String result, boolean local) {
		infoData = YJson.getObj(result, NewMainInfo.class);
		if(infoData != null) {
			if (start == 0) {
				PreferenceUtil.putString("home_info_line", result);
				mInfoList.clear();
				headerView.setData(infoData);
			}
			if(infoData.getInfoline() != null
					&& infoData.getInfoline().getList() != null
					&& infoData.getInfoline().getList().size() > 0) {
				for (MainInfoItem item : infoData.getInfoline().getList()) {
					// Only items whose UI and action types are both below 2 are shown. For
					// example, an item with UI type 2 is dropped, but it still counts toward
					// start.
					if (item.parseUIType() < 2
						&& item.parseActionType() < 2) {
						mInfoList.add(item);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			if (infoData.getNewestPractice() != null) {
				long createTime = infoData.getNewestPractice().getCreateTime();
				long lastMorningPracticeTime = PreferenceUtil.getLong("newest_morning_practice_time", 0L);
				Log.d("practiceTime", "lastMorningPracticeTime: " + lastMorningPracticeTime + ", newestTime: " + newestMorningPracticeTime);
				// Example: with a saved time of 1000, a createTime of 1500 sets the field and
				// shows the badge, while a createTime of 1000 does nothing.
				if (createTime > lastMorningPracticeTime) {
					newestMorningPracticeTime = createTime;
					headerView.showNewMorningPractice();
				}
			}
			// Task setup runs only for network data, never for the cached copy.
			if(!local) {
				initNewDailyTask();
			}
		}
	}

	private void getData() {
		if(!requesting) {
			requesting = true;
			// The captured sequence lets each callback tell whether reloadPage ran after this
			// request was sent.
			final int seq = requestSeq;
			VolleyManager.getInstance().doStringRequest(new BaseRequest() {
				@Override
				public String getURL() {
					return String.format(HttpConsts.HOME_INFO_URL, start, OFFSET) + Env.agent().getCommonInfo();
				}

				@Override
				public Map<String, String> getHeaders() {
					return YDUserManager.getInstance(mContext).getCookieHeader();
				}
			}, new VolleyManager.Listener<String>() {
				@Override
				public void onSuccess(String result) {
					if (seq != requestSeq) {
						// The stale response leaves requesting alone, because reloadPage has
						// already reset it for the newer request.
						return;
					}
					parseSuccessData(result, false);

					// This must follow parseSuccessData, because onListLoad reads the freshly
					// parsed infoData.
					onListLoad();
					requesting = false;
				}

				@Override
				public void onError(VolleyError volleyError) {
					if (seq != requestSeq) {
						return;
					}
					listView.stopLoadMore();
					swipeRefreshLayout.setRefreshing(false);
					requesting = false;
				}
			});
		}
	}

	private void onListLoad() {
		listView.stopLoadMore();
		swipeRefreshLayout.setRefreshing(false);

		if(infoData!=null && infoData.getInfoline() != null && infoData.getInfoline().getList() != null) {
			// start advances by the raw page size, before filtering. Example: from 0, a page of 10
			// gives start 10 and more can load; a page of 4 gives start 4 and calls loadDone.
			start += infoData.getInfoline().getList().size();
			listView.setPullLoadEnable(true);
			if(infoData.getInfoline().getList().size() < OFFSET) {
				listView.loadDone();
			}
		} else {
			// A failed parse or missing list turns off load-more.
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	protected void setListeners() {
		listView.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
			@Override
			public void onLoadMore() {
				getData();
				MobclickAgent.onEvent(mContext, "HomePullFlush");
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadPage();
				MobclickAgent.onEvent(mContext, "HomeDropFlush");
			}
		});
	}

	public void reloadPage(){
		start = 0;
		requestSeq++;
		// Clearing the flag lets this reload go out even while an older request is still pending;
		// the older request's callbacks are then ignored.
		requesting = false;
		swipeRefreshLayout.setRefreshing(true);
		getData();
	}

	private void initHeaderView() {
		headerView = new MainHeaderView(mContext);
		listView.addHeaderView(headerView);
	}

	private void doHomeTabLog() {
		Map<String, String> params = new Hashtable<>();
		// A stored value of 0 logs Cet4User, and any other value logs Cet6User.
		params.put("UserType", PreferenceUtil.getInt("pref_cet_chose", 0)
				== 0 ? "Cet4User" : "Cet6User");
		MobclickAgent.onEvent(mContext, "HomeTabExp", params);
	}

	/**
	 * True when the user is logged out, there is no data or no task list, or the daily task
	 * version is not "2".
	 */
	private boolean ignoreNewDailyTask() {
		//新任务系统只针对登录用户
		return !YDLoginManager.getInstance(mContext).isLogin()
				|| infoData == null
				|| infoData.getNewTaskWrapper() == null
				|| infoData.getNewTaskWrapper().getTasks() == null
				|| infoData.getNewTaskWrapper().getTasks().size() == 0
				|| !"2".equals(infoData.getDailyTaskVer());
	}

	private void initNewDailyTask() {
		if(!ignoreNewDailyTask()) {
			// The header stays disabled while the tasks initialise and is enabled again in
			// onComplete.
			headerView.setEnabled(false);
			TaskManager.getInstance(mContext)
					.initDailyTask(infoData.getNewTaskWrapper(), new TaskManager.CompleteListener() {
						@Override
						public void onComplete() {
							headerView.refreshNewTaskView();
							doNewDailyTaskPopup();
							headerView.setEnabled(true);
						}
			});
		}
	}

	private void doNewDailyTaskPopup() {
		if(!isHidden() && isResumed()) {
			// The check is repeated because login state or infoData may have changed while the
			// tasks were initialising.
			if(!ignoreNewDailyTask()) {
				String hideVersion = PreferenceUtil.getString("task_hide_popup_version", "");
				if(!"2.4.1".equals(hideVersion)) {
					String hideDate = PreferenceUtil.getString("task_hide_popup_date", "");
					if (!TaskManager.getInstance(getContext()).getTaskDate().equals(hideDate)) {
						//弹出对话框
						TaskDialogFragment dialogFragment = new TaskDialogFragment();
						dialogFragment.setDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Refreshing the header on dismiss lets it show task changes made
								// in the dialog.
								headerView.refreshNewTaskView();
							}
						});
						dialogFragment.show(getChildFragmentManager(), TaskDialogFragment.TAG);
					}
				}
			}
		}
	}

	@Override
	public void onLoginSuccess() {
		// This uses whatever infoData was last parsed, cached or network; if there is none,
		// ignoreNewDailyTask makes it a no-op.
		initNewDailyTask();
		TaskManager.getInstance(mContext).syncHistoryFailedBadges();
	}
}

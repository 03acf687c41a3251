/*
 * Shows a week of daily-task badges, a consecutive-days counter and today's task list, and lets
 * the user claim today's badge and share their progress. initControls calls loadData, which first
 * draws from a JSON string cached in preferences and then asks the server. parseData accepts only
 * a response with err 0, stores it as mBadgesInfo, caches it and rebuilds the badge row and the
 * task list. Task progress itself is read from the TaskManager singleton. Click handlers write
 * task and badge changes back through TaskManager, then redraw through updateMotivation or
 * updateViewSuccess, while onResume re-reads tasks after returning from a task screen.
 */
package com.youdao.cet.activity.task;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Logcat;
import com.youdao.community.util.ShareSDKManager;
import com.youdao.cet.databinding.ActivityDailyTaskBinding;
import com.youdao.cet.databinding.ViewBadgeDailyBinding;
import com.youdao.cet.databinding.ViewDailyTaskItemBinding;
import com.youdao.cet.fragment.TaskSuccessFragment;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;
import com.youdao.cet.model.task.NewTaskBadgesInfo;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.DateUtil;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.PreferenceUtil;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.List;
import java.util.Map;

/**
 * Implements ShareListener so that the share button in the success dialog reaches onShare.
 */
public class DailyTaskActivity extends BaseBindingActivity implements TaskSuccessFragment.ShareListener {
    private static final String TAG = DailyTaskActivity.class.getSimpleName();

    private ActivityDailyTaskBinding mBinding;
    private Context mContext;

    /**
     * Slot of the task day in the seven-slot badge row. It both picks which slot is highlighted
     * and is the child index updateTodayBadge looks up in llBadges.
     */
    private int mDayOfWeek;
    /**
     * The first onResume is skipped because loadData has already drawn the tasks during
     * initControls; later resumes redraw them after the user comes back from a task screen.
     */
    private boolean firstResume = true;
    /**
     * Last response that parsed with err 0; it stays null until then.
     */
    private NewTaskBadgesInfo mBadgesInfo;
    /**
     * Task date string mapped to a special badge image URL, filled in initView and checked before
     * any default icon.
     */
    private Map<String, String> mSpecialBadges;
    /**
     * Task date string mapped to whether that day was signed. It is null until initView runs, and
     * the badge button checks it to detect that no data has loaded.
     */
    private Map<String, Boolean> mHistorySigns;

    /**
     * Created lazily on first success and reused for later shows.
     */
    private TaskSuccessFragment mDialogFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_task;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        mBinding = (ActivityDailyTaskBinding) binding;

        // Called here so that the views exist before the listeners and the first onResume need
        // them.
        loadData();

    }

    @Override
    protected void setListeners() {
        mBinding.btnStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击学习数据
                MobclickAgent.onEvent(mContext, "HomeTaskDataClick");
                IntentManager.startLearningDataActivity(mContext);
            }
        });

        mBinding.btnTaskShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击分享榜单
                MobclickAgent.onEvent(mContext, "HomeTaskShareBtn");
                shareTask();
            }
        });

        mBinding.btnGetBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 领取每日徽章
                MobclickAgent.onEvent(mContext, "HomeTaskBadgeGetClick");
                if (checkNoNetwork()) return;
                // mHistorySigns is assigned right after mBadgesInfo in initView, so a non-null
                // value also means mBadgesInfo is set for the sync branch below.
                if (mHistorySigns == null) {
                    Toaster.show(mContext, R.string.task_load_error);
                    return;
                }

                final String taskDate = TaskManager.getInstance(mContext).getTaskDate();
                // When the server already records today as signed, only the badge state is updated
                // and the consecutive-day count is left as the server sent it.
                if (mHistorySigns.containsKey(taskDate) && mHistorySigns.get(taskDate)) {
                    TaskManager.getInstance(mContext).updateTaskBadgeState(taskDate, true, new TaskManager.LoadListener() {
                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            updateViewSuccess();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                } else {
                    // Otherwise every daily task is synced, along with the local task time and the
                    // server time from mBadgesInfo, and a loading dialog covers the request.
                    TaskManager.getInstance(mContext).syncAllTask(TaskManager.getInstance(mContext).getDailyTasks(), TaskManager.getInstance(mContext).getTaskTimeMills(), mBadgesInfo.getTime(), new TaskManager.LoadListener() {

                        @Override
                        public void onBegin() {
                            onShowLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String result) {
                            onDismissLoadingDialog();
                            // Bumps the counter locally, for example 4 to 5, so updateDaysView
                            // shows the new streak without a reload.
                            mBadgesInfo.setConsecutiveDays(mBadgesInfo.getConsecutiveDays() + 1);
                            updateViewSuccess();
                        }

                        @Override
                        public void onFailed() {
                            Toaster.show(mContext, R.string.task_load_error);
                            onDismissLoadingDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by both claim paths. It redraws the streak and today's badge, locks the claim button,
     * enables sharing and shows the success dialog.
     */
    private void updateViewSuccess() {
        updateDaysView();
        updateTodayBadge();
        mBinding.btnGetBadge.setText(R.string.task_badge_got);
        mBinding.btnGetBadge.setEnabled(false);
        mBinding.btnTaskShare.setEnabled(true);
        if (null == mDialogFragment) {
            mDialogFragment = new TaskSuccessFragment();
            mDialogFragment.setShareListener(this);
        }
        // The same fragment instance is shown again on every successful claim.
        mDialogFragment.show(getSupportFragmentManager(), TaskSuccessFragment.TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            updateTasksView();
        }
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(mContext, "HomeTaskBackBtn");
        // Back opens the main activity through IntentManager and does not call
        // super.onBackPressed.
        IntentManager.startMainActivity(this);
    }

    private void loadData() {
        // Computed before any parse, because initView and updateTodayBadge use it as an index.
        mDayOfWeek = DateUtil.dayOfWeek(TaskManager.getInstance(mContext).getTaskTimeMills());
        String cache = PreferenceUtil.getString("task_cache", "");
        // With isCache true, an empty or invalid cache only returns early and shows no error
        // toast.
        parseData(cache, true);
        // When offline, the screen stays as the cache drew it.
        if (checkNoNetwork()) return;

        onShowLoadingDialog();
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return String.format(HttpConsts.URL_TASK_DAILY, 7);
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(mContext).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                Logcat.d(TAG, result);
                onDismissLoadingDialog();
                // A valid network result replaces what the cache drew, since initView and
                // updateTasksView clear their containers first.
                parseData(result, false);
            }

            @Override
            public void onError(VolleyError error) {
                Logcat.e(TAG, error.getMessage());
                onDismissLoadingDialog();
                // Passes null with isCache false, so any view already drawn from the cache is kept
                // as it is.
                parseData(null, false);
            }
        });
    }

    /**
     * On failure, no field or view is touched and only a non-cache call shows the error toast. On
     * success, the result is stored, cached, and both the badge row and the tasks are rebuilt.
     */
    private void parseData(String result, boolean isCache) {
        NewTaskBadgesInfo badgesInfo = YJson.getObj(result, NewTaskBadgesInfo.class);
        if ((badgesInfo == null) || (badgesInfo.getErr() != 0)) {
            if (!isCache) {
                Toaster.show(mContext, R.string.task_load_error);
            }
            return;
        }
        mBadgesInfo = badgesInfo;
        // Also rewrites the cache when the result came from the cache, which stores the same
        // string again.
        PreferenceUtil.putString("task_cache", result);
        initView();
        updateTasksView();
    }

    /**
     * Rebuilds the seven badge views, where slot i stands for the day i - mDayOfWeek away from the
     * task day. For example, with mDayOfWeek 2, slot 0 is two days before and slot 6 is four days
     * after.
     */
    private void initView() {
        updateDaysView();

        // Both maps must be built before the loop and before updateTodayBadge, which read them.
        mSpecialBadges = TaskManager.getInstance(mContext).listBadgesDateMap(mBadgesInfo.getBadges());
        mHistorySigns = TaskManager.getInstance(mContext).listSignsToDateMap(mBadgesInfo.getSigns());

        // Cleared first so that a cache parse followed by a network parse does not leave fourteen
        // slots.
        mBinding.llBadges.removeAllViews();
        for (int i = 0; i <= 6; i++) {
            ViewBadgeDailyBinding badgeBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_badge_daily, mBinding.llBadges, false);
            if (i == mDayOfWeek) {
                badgeBinding.tvBadgeDate.setBackgroundResource(R.drawable.background_round_green);
                badgeBinding.tvBadgeDate.setTextColor(getResources().getColor(R.color.white));
                badgeBinding.tvBadgeDate.setText(R.string.task_badge_today_label);
            } else {
                // The label is offset from the server time, while the lookup date below is offset
                // from the local task time.
                badgeBinding.tvBadgeDate.setText(DateUtil.dayOfWeekInDate(mBadgesInfo.getTime(), i - mDayOfWeek));
            }

            String date = DateUtil.taskDateOffset(TaskManager.getInstance(mContext).getTaskTimeMills(), i - mDayOfWeek);
            // Icon precedence is: special badge, future day, signed day, today still unclaimed,
            // then a missed past day.
            if (mSpecialBadges.containsKey(date)) {
                badgeBinding.ivBadgeIcon.setImageUrl(mSpecialBadges.get(date), VolleyManager.getInstance().getImageLoader());
            } else if (i > mDayOfWeek) {
                badgeBinding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_future);
            } else if (mHistorySigns.containsKey(date) && mHistorySigns.get(date)) {
                badgeBinding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_got);
            } else if (i == mDayOfWeek) {
                badgeBinding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_today_not_get);
            } else {
                badgeBinding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_not_get);
            }

            mBinding.llBadges.addView(badgeBinding.getRoot());
        }

        // Applies today's special or claimed state over the default icon that the loop gave the
        // today slot.
        updateTodayBadge();
    }

    /**
     * Shows the streak one digit per view. For example, 125 adds "5", then "2" in front of it,
     * then "1", giving 1, 2, 5.
     */
    private void updateDaysView() {
        int day = mBadgesInfo.getConsecutiveDays();
        mBinding.llDays.removeAllViews();
        // Zero needs its own view because the digit loop below would add nothing for it.
        if (day == 0) {
            TextView tvDay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_task_day, mBinding.llDays, false);
            tvDay.setText(String.valueOf(day));
            mBinding.llDays.addView(tvDay);
        } else {
            // one view per digit, prepended so the most significant digit ends up first
            while (day > 0) {
                TextView tvDay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_task_day, mBinding.llDays, false);
                tvDay.setText(String.valueOf(day % 10));
                mBinding.llDays.addView(tvDay, 0);

                day = day / 10;
            }
        }
    }

    /**
     * One row per daily task held by TaskManager. An empty list returns early and leaves the
     * previous rows, texts and buttons as they were.
     */
    private void updateTasksView() {
        List<NewTaskInfo> taskInfoList = TaskManager.getInstance(mContext).getDailyTasks();
        final int taskSize = taskInfoList.size();
        if (taskSize == 0) {
            return;
        }

        mBinding.llDailyTasks.removeAllViews();
        for (final NewTaskInfo taskInfo : taskInfoList) {
            final ViewDailyTaskItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_daily_task_item, mBinding.llDailyTasks, false);
            itemBinding.tvTaskName.setText(taskInfo.getName());
            if (taskInfo.isFinished()) {
                // A null task only changes the row's look and writes nothing back to TaskManager.
                setTaskCompleteStatus(itemBinding, null);
            } else {
                int progress = 0;
                switch (taskInfo.getType()) {
                    case NUM:
                        // Word tasks compare words read against the target, for example 30 of 50
                        // gives 0.6 × 100 = 60.
                        progress = (int) ((taskInfo.getReadWordNum() * 1.0f / taskInfo.getNum()) * 100);
                        itemBinding.progressBar.setProgress(progress);
                        break;
                    case TIME:
                    case TIME_NEW:
                        // Time tasks divide getAuditionTime by getNum × 60, for example 300 over a
                        // target of 10 gives 300 / 600 × 100 = 50.
                        progress = (int) ((taskInfo.getAuditionTime() / (taskInfo.getNum() * 60.0f)) * 100);
                        itemBinding.progressBar.setProgress(progress);
                        break;
                    case LIKE:
                    case SHARE:
                    case SIGN:
                    case READ:
                        // These types have no partial progress, so their bar stays at zero until
                        // they are finished.
                        itemBinding.progressBar.setProgress(0);
                        break;
                }
                // Only nonzero progress turns the button into an enabled "under way" state, and
                // the int cast truncates small fractions, for example 1 of 200 words gives 0.
                if (progress != 0) {
                    itemBinding.btnTask.setEnabled(true);
                    itemBinding.btnTask.setText(R.string.task_under_way);
                    itemBinding.btnTask.setBackgroundResource(R.drawable.background_round_green);
                }
            }

            // The listener is attached to the whole row for both finished and unfinished tasks.
            doTaskClick(itemBinding, taskInfo);
            mBinding.llDailyTasks.addView(itemBinding.getRoot());
        }
        // Run after the rows so that the summary text and button states match the same TaskManager
        // data.
        updateMotivation();
    }

    /**
     * The order of the branches decides the text. TaskManager's daily success wins first, then
     * none finished, then exactly one left, then all finished, then the count done. For example, 2
     * of 3 shows the one-left text, 1 of 4 the start-one text, and 2 of 4 the formatted count 2.
     */
    private void updateMotivation() {
        final int taskComplete = TaskManager.getInstance(mContext).getFinishedSize();
        final int taskSize = TaskManager.getInstance(mContext).getTaskSize();

        if (TaskManager.getInstance(mContext).isDailyTaskSuccess()) {
            mBinding.tvMotivation.setText(R.string.task_badge_complete);
        } else if (taskComplete == 0) {
            mBinding.tvMotivation.setText(R.string.task_not_start);
        } else if (taskSize - taskComplete == 1) {
            mBinding.tvMotivation.setText(R.string.task_left_one);
        } else if (taskComplete == taskSize) {
            mBinding.tvMotivation.setText(R.string.task_complete);
        } else if (taskComplete >= 1) {
            if (taskComplete == 1) {
                mBinding.tvMotivation.setText(R.string.task_start_one);
            } else {
                mBinding.tvMotivation.setText(String.format(getString(R.string.task_start_more), taskComplete));
            }
        }

        if (TaskManager.getInstance(mContext).isDailyTaskSuccess()) {
            mBinding.btnGetBadge.setText(R.string.task_badge_got);
            mBinding.btnGetBadge.setEnabled(false);
            mBinding.btnTaskShare.setEnabled(true);
        } else {
            // Without daily success, the claim button is enabled only when every task is finished,
            // and sharing stays off.
            mBinding.btnGetBadge.setEnabled(taskComplete == taskSize);
            mBinding.btnTaskShare.setEnabled(false);
        }
    }

    /**
     * Rebinds the slot already inflated at mDayOfWeek, so initView must have run first. A special
     * badge still takes precedence over the claimed or unclaimed icon.
     */
    private void updateTodayBadge() {
        ViewBadgeDailyBinding badgeBinding = DataBindingUtil.bind(mBinding.llBadges.getChildAt(mDayOfWeek));
        String date = TaskManager.getInstance(mContext).getTaskDate();
        if (mSpecialBadges.containsKey(date)) {
            badgeBinding.ivBadgeIcon.setImageUrl(mSpecialBadges.get(date), VolleyManager.getInstance().getImageLoader());
        } else if (TaskManager.getInstance(mContext).isDailyTaskSuccess()) {
            badgeBinding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_got);
        } else {
            badgeBinding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_today_not_get);
        }

        badgeBinding.ivBadgeIcon.requestLayout();
    }

    private void doTaskClick(final ViewDailyTaskItemBinding itemBinding, final NewTaskInfo taskInfo) {
        itemBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click is reported to TaskManager first, before the type-specific action
                // runs.
                TaskManager.getInstance(mContext).doTaskClickEvent(taskInfo, "task");
                switch (taskInfo.getType()) {
                    case NUM: {
                        IntentManager.startWordRemActivity(mContext);
                    }
                    break;
                    case TIME: {
                        // Opens the listening screen with the saved pref_cet_chose value, or 0
                        // when none is stored.
                        IntentManager.startListenSubjectActivity(mContext, PreferenceUtil.getInt("pref_cet_chose", 0));
                    }
                    break;
                    case TIME_NEW: {
                        // Offline clicks stop after the toast, because the practice lookup needs
                        // the network.
                        if (checkNoNetwork()) return;
                        startPractice(taskInfo);
                    }
                    break;
                    case SIGN:
                    case LIKE:
                        // Signing and liking count as done as soon as the row is clicked.
                        setTaskCompleteStatus(itemBinding, taskInfo);
                        break;
                    case READ: {
                        if (checkNoNetwork()) return;
                        String type = taskInfo.getTemplate();
                        // The post template opens a community post and outLink opens a web view.
                        // Any other template opens nothing, but the task is still marked finished
                        // below.
                        switch (type) {
                            case "post":
                                IntentManager.startCommunityActivity(mContext, taskInfo.getPostId());
                                break;
                            case "outLink":
                                IntentManager.startWebviewActivity(mContext, "", taskInfo.getClickUrl());
                                break;
                        }
                        setTaskCompleteStatus(itemBinding, taskInfo);
                    }
                    break;
                    case SHARE:
                        // Sharing hands the task to TaskManager with this activity and does not
                        // mark the row here.
                        TaskManager.getInstance(mContext).shareUrl(DailyTaskActivity.this, taskInfo);
                        break;
                }
            }
        });
    }

    /**
     * Looks up the practice by the task's practice id. The first returned item opens its detail
     * screen, while a null or empty list opens the general practice screen, and an error only
     * closes the loading dialog.
     */
    private void startPractice(final NewTaskInfo taskInfo) {
        onShowLoadingDialog();
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return String.format(HttpConsts.MORNING_PRACTICE_ID_INFO_URL, taskInfo.getPracticeId());
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                onDismissLoadingDialog();
                final List<MorningPracticeInfoItem> items = YJson.getList(result, MorningPracticeInfoItem[].class);
                if (items != null && items.size() > 0) {
                    IntentManager.startMorningPracticeDetailActivity(mContext, items.get(0));
                } else {
                    IntentManager.startMorningPracticeActivity(mContext);
                }
            }

            @Override
            public void onError(VolleyError error) {
                onDismissLoadingDialog();
            }
        });
    }

    /**
     * With a task, it marks it finished, persists it through TaskManager and refreshes the summary
     * before styling the row as complete.
     */
    private void setTaskCompleteStatus(ViewDailyTaskItemBinding itemBinding, NewTaskInfo taskInfo) {
        if (taskInfo != null) {
            taskInfo.setFinished(true);
            TaskManager.getInstance(mContext).updateTask(taskInfo);
            updateMotivation();
        }
        itemBinding.progressBar.setProgress(100);
        itemBinding.btnTask.setEnabled(false);
        itemBinding.btnTask.setText("");
        itemBinding.btnTask.setBackgroundResource(R.drawable.ic_task_btn_complete);
    }

    /**
     * Asks TaskManager to create a share record, then shares a web page whose URL is the share WAP
     * template filled with the returned result.
     */
    private void shareTask() {
        if (checkNoNetwork()) return;

        TaskManager.getInstance(mContext).shareDailyTask(HttpConsts.URL_TASK_SHARE, new TaskManager.LoadListener() {
            @Override
            public void onBegin() {
                onShowLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                onDismissLoadingDialog();

                int readWords = 0;
                int auditionSeconds = 0;
                for (NewTaskInfo newTaskInfo : TaskManager.getInstance(mContext).getDailyTasks()) {
                    readWords += newTaskInfo.getReadWordNum();
                    // Each task adds getAuditionTime / 60 in integer division, for example 90 and
                    // 150 add 1 + 2 = 3, which then fills the second placeholder of the share
                    // text.
                    auditionSeconds += newTaskInfo.getAuditionTime() / 60;
                }
                String desc = String.format(getString(R.string.task_share_content), readWords, auditionSeconds);
                ShareSDKManager.getInstance(DailyTaskActivity.this).shareWebPage(getString(R.string.app_name), desc, "http://images.example/image?id=5754860059201295293&product=share-icon", String.format(HttpConsts.URL_TASK_SHARE_WAP, result));
            }

            @Override
            public void onFailed() {
                onDismissLoadingDialog();
            }
        });
    }

    @Override
    public void onShare() {
        MobclickAgent.onEvent(mContext, "HomeTaskPopupShareBtn");
        shareTask();
    }

    /**
     * Returns true and shows a toast when no network is available, so callers can simply return.
     */
    private boolean checkNoNetwork() {
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            Toaster.show(mContext, R.string.network_connect_unavailable);
            return true;
        } else {
            return false;
        }
    }

}

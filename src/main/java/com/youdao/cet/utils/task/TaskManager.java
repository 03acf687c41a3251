/*
 * Process-wide singleton that holds the logged-in user's tasks for the current task day, keeps
 * them in the local database, uploads daily totals to the server and drives a task progress banner
 * inside activities. initDailyTask merges server tasks with locally saved ones on a background
 * thread, then refills dailyTasks on the main thread. Progress changes from the banner updaters
 * and shareUrl go through updateTask, which saves the task and, once it is finished and unsynced,
 * uploads through syncSingleTask and syncTask. syncAllTask and syncHistoryFailedBadges upload one
 * day's totals and record that day's badge result with updateTaskBadgeState. serverTime is set
 * only by initDailyTask, so it should run before syncing or building banners.
 */
package com.youdao.cet.utils.task;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.community.util.ShareSDKManager;
import com.youdao.cet.databinding.ViewTaskProgressBinding;
import com.youdao.cet.db.DBTaskBadgeUtils;
import com.youdao.cet.db.DBTaskUtils;
import com.youdao.cet.model.task.BadgeImageInfo;
import com.youdao.cet.model.task.NewTaskBadgesInfo;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.model.task.NewTaskWrapperInfo;
import com.youdao.cet.model.task.SignInfo;
import com.youdao.cet.model.task.TaskBadgeDBInfo;
import com.youdao.cet.utils.DateUtil;
import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.tools.PreferenceUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务管理类：负责任务的操作，和用户信息等统一
 */
public class TaskManager {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static TaskManager manager;

    // 任务同步时间
    private long updateTime;

    /**
     * Only the application context is kept, so this long-lived singleton does not hold on to an
     * activity.
     */
    private Context context;

    // 当日任务（刚登录时注意初始化）
    private List<NewTaskInfo> dailyTasks;

    // 当日任务是否成功
    private boolean dailyTaskSuccess;

    // 服务器时间
    private long serverTime;

    /**
     * updateTime is restored from preferences and defaults to 0 when never stored, so for any
     * current server timestamp the first initDailyTask sees a gap of more than a day and moves it
     * forward.
     */
    private TaskManager(Context context) {
        this.context = context.getApplicationContext();
        dailyTasks = new ArrayList<>();
        dailyTaskSuccess = false;
        updateTime = PreferenceUtil.getLong("task_update_time", 0L);
    }

    /**
     * The context argument is used only when the instance is first created; later calls return the
     * existing manager whatever context they pass.
     */
    public static TaskManager getInstance(Context context) {
        if (manager == null) {
            synchronized (TaskManager.class) {
                if (manager == null) {
                    manager = new TaskManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * 初始化下当日任务
     *
     * @param newTaskWrapper
     * @param completeListener
     */
    public void initDailyTask(final NewTaskWrapperInfo newTaskWrapper, final CompleteListener completeListener) {
        // Returns without ever calling completeListener when logged out or when no wrapper is
        // given, so callers must not rely on onComplete in those cases.
        if (!isLogin() || newTaskWrapper == null) {
            return;
        }
        // Runs on the thread pool executor, so it can run alongside the other tasks this class
        // starts instead of queuing behind them.
        new AsyncTask<Void, Void, Void>() {
            // Filled on the background thread and copied into dailyTasks only in onPostExecute, so
            // the shared list is changed on the main thread alone.
            private final List<NewTaskInfo> loadedTasks = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                /**
                 * 1、同步时间
                 * 2、同步徽章数据
                 * 3、同步任务数据
                 */
                serverTime = newTaskWrapper.getTime();
                // The task day comes from the server's time, not the device clock.
                String today = DateUtil.taskTodayDate(serverTime);
                // 超过一天则更新任务时间
                if (serverTime - updateTime > 86400000L) {
                    // updateTime moves only when the server time is more than 86,400,000 ms (24
                    // hours) past it, so within one task day it stays fixed and getTaskDate keeps
                    // returning the same date; e.g. serverTime = updateTime + 90,000,000 resets it
                    // to the time DateUtil derives from today, and the value is stored so it
                    // survives restarts.
                    updateTime = DateUtil.taskUpdateDateTime(today);
                    PreferenceUtil.putLong("task_update_time", updateTime);
                }

                // 2、同步徽章数据
                TaskBadgeDBInfo badgeDBInfo = DBTaskBadgeUtils.getBadgeByDate(context, today);
                // With no badge row for today, dailyTaskSuccess keeps whatever value it had
                // before.
                if (badgeDBInfo != null) {
                    dailyTaskSuccess = badgeDBInfo.isSuccess();
                }

                // 3、同步任务数据
                // 3.1加载本地已保存的当日任务
                List<NewTaskInfo> localTasks = DBTaskUtils.getDailyTaskByDate(context, today);
                // Keyed by taskHash so a server task that matches a saved one is skipped, and the
                // local copy with its saved progress and sync flags is the one used.
                Map<Integer, NewTaskInfo> mapLocalTasks = new HashMap<>();
                loadedTasks.clear();
                for (NewTaskInfo localTask : localTasks) {
                    mapLocalTasks.put(localTask.taskHash(), localTask);
                    // Local tasks are listed first and new server tasks are appended after them,
                    // which fixes the order of dailyTasks.
                    loadedTasks.add(localTask);
                }
                // 3.2保存服务器上的内容
                List<NewTaskInfo> serverTasks = newTaskWrapper.getTasks();
                for (NewTaskInfo serverTask : serverTasks) {
                    NewTaskInfo task = serverTask.clone();
                    // 如果本地还没有，则需要新增到任务中
                    if (!mapLocalTasks.containsKey(task.taskHash())) {
                        // A new task is stamped with the date from updateTime, as possibly
                        // advanced above, before it is saved.
                        task.setDate(getTaskDate());
                        DBTaskUtils.createOrUpdate(context, task);
                        loadedTasks.add(task);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Replaces the list contents in place, so code holding the list from getDailyTasks
                // sees the new tasks.
                dailyTasks.clear();
                dailyTasks.addAll(loadedTasks);
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 同步以前失败的徽章数据
     */
    public void syncHistoryFailedBadges() {
        if (!isLogin()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // 1、同步徽章信息
                List<TaskBadgeDBInfo> failedDates = DBTaskBadgeUtils.getAllFailedDate(context);
                for (TaskBadgeDBInfo bean : failedDates) {
                    // The day's task time serves both to name the badge date inside syncAllTask
                    // and as the time sent to the server.
                    long updateTime = DateUtil.taskUpdateDateTime(bean.getDate());
                    List<NewTaskInfo> taskDBInfos = DBTaskUtils.getSyncFailedTaskByDate(context, bean.getDate());
                    // 2、同步任务数据
                    syncAllTask(taskDBInfos, updateTime, updateTime, null);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 每完成一次任务则同步一次，上传的是当日全部任务的数据
     *
     * @param taskInfo
     */
    public void syncSingleTask(final NewTaskInfo taskInfo) {
        // Uploads totals for all of today's tasks, not just this one, with sync=true so finish is
        // always sent as false; the time sent is serverTime from the last initDailyTask.
        syncTask(dailyTasks, true, serverTime, new LoadListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(String response) {
                // 同步成功时，需要将任务设置成同步成功的状态下
                taskInfo.setSyncSuccess(true);
                DBTaskUtils.createOrUpdateAsync(context, taskInfo);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 同步所有任务的状态
     * 同步任务时间+任务状态同步到服务器中
     *
     * @param taskInfos
     * @param taskTime
     * @param serverTime 同步时的时间，服务器上传的时间
     * @param listener
     */
    public void syncAllTask(final List<NewTaskInfo> taskInfos, final long taskTime, long serverTime, final LoadListener listener) {
        // The badge date comes from taskTime, so the result is recorded for the day the tasks
        // belong to even when serverTime is later.
        final String date = DateUtil.taskTodayDate(taskTime);
        // sync=false, so finish is sent as true only when every task in the list is finished.
        syncTask(taskInfos, false, serverTime, new LoadListener() {
            @Override
            public void onBegin() {
                notifyBegin(listener);
            }

            @Override
            public void onSuccess(String response) {
                // Only tasks not yet marked are flagged and saved, which avoids rewriting rows
                // that are already synced.
                if (taskInfos != null) {
                    for (NewTaskInfo taskInfo : taskInfos) {
                        if (!taskInfo.isSyncSuccess()) {
                            taskInfo.setSyncSuccess(true);
                            DBTaskUtils.createOrUpdateAsync(context, taskInfo);
                        }
                    }
                }
                // After the tasks are flagged, the day's badge is recorded as successful and the
                // caller hears about it through that method.
                updateTaskBadgeState(date, true, listener);
            }

            @Override
            public void onFailed() {
                // A failed upload records the day's badge as failed, then reports failure to the
                // caller.
                updateTaskBadgeState(date, false, listener);
            }
        });
    }

    /**
     * Sums the given tasks into the upload fields and posts them; the listener hears onBegin, then
     * onSuccess or onFailed, except when logged out, where only onFailed is called.
     */
    private void syncTask(List<NewTaskInfo> taskInfos, boolean sync, long time, final LoadListener listener) {
        if (!isLogin()) {
            notifyFailed(listener);
            return;
        } else {
            notifyBegin(listener);
        }
        // Counters start at zero; finished is a 1/0 flag that any unfinished task clears.
        int wordNum = 0;
        int auditionTime = 0;
        int newAuditionTime = 0;
        int readNum = 0;
        int finished = 1;
        // A null or empty list reports success without sending a request.
        if (taskInfos == null || taskInfos.size() == 0) {
            notifySuccess(listener, null);
            return;
        }
        // Only finished tasks add to the totals; readWordNum is added for every finished task
        // whatever its type.
        for (NewTaskInfo task : taskInfos) {
            if (!task.isFinished()) {
                finished = 0;
            }
            if (task.isFinished()) {
                TaskConsts.TaskType type = task.getType();
                wordNum += task.getReadWordNum();
                if (type.equals(TaskConsts.TaskType.TIME)) {
                    // Integer division turns the stored audition count into whole minutes, so 125
                    // adds 2 and 59 adds nothing.
                    auditionTime += task.getAuditionTime() / 60;
                } else if (type.equals(TaskConsts.TaskType.TIME_NEW)) {
                    newAuditionTime += task.getAuditionTime() / 60;
                }
                // readNum counts finished READ tasks, one each.
                if (task.isFinished() && type.equals(TaskConsts.TaskType.READ)) {
                    readNum++;
                }
                if (!task.isFinished()) {
                    finished = 0;
                }
            }
        }
        final Map<String, String> uploadParams = new HashMap<>();
        uploadParams.put("wordNum", String.valueOf(wordNum));
        uploadParams.put("auditionTime", String.valueOf(auditionTime));
        uploadParams.put("newAuditionTime", String.valueOf(newAuditionTime));
        uploadParams.put("readNum", String.valueOf(readNum));
        // The time value is whatever the caller passed, not the device clock.
        uploadParams.put("time", String.valueOf(time));

        // A single-task sync never claims the day finished, even if all tasks are done.
        if (sync) {
            uploadParams.put("finish", String.valueOf(false));
        } else {
            uploadParams.put("finish", String.valueOf(finished == 1));
        }
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return HttpConsts.URL_TASK_UPLOAD;
            }

            @Override
            public Map<String, String> getParams() {
                return uploadParams;
            }

            @Override
            public int getMethod() {
                // POST
                return 1;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The login cookie header identifies the user to the server.
                return YDUserManager.getInstance(context).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // Success needs a JSON body with an err field equal to 0; a missing err, another
                // value or unparseable text all count as failure.
                boolean isSuccess = false;
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.has("err")) {
                        int err = root.optInt("err");
                        if (err == 0) {
                            isSuccess = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    // No response text is passed on for this upload.
                    notifySuccess(listener, null);
                } else {
                    notifyFailed(listener);
                }
            }

            @Override
            public void onError(VolleyError error) {
                notifyFailed(listener);
            }
        });
    }

    /**
     * 同步任务进度
     */
    public void syncTaskProgress() {
        // Nothing is requested when logged out, and network errors are ignored.
        if (isLogin()) {
            VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                @Override
                public String getURL() {
                    return String.format(HttpConsts.URL_TASK_DAILY, 1);
                }

                @Override
                public Map<String, String> getHeaders() {
                    return YDUserManager.getInstance(context).getCookieHeader();
                }
            }, new VolleyManager.Listener<String>() {
                @Override
                public void onSuccess(String response) {
                    // The body is parsed into NewTaskBadgesInfo; a null result or a nonzero err
                    // skips the merge.
                    NewTaskBadgesInfo bean = YJson.getObj(response, NewTaskBadgesInfo.class);
                    if (bean != null && bean.getErr() == 0) {
                        syncTaskProgressWithServerData(bean.getSigns());
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }
    }

    /**
     * Runs on the thread pool and looks up the server's entry for the current task day, taking the
     * first sign whose date equals getTaskDate().
     */
    private void syncTaskProgressWithServerData(final List<SignInfo> signInfos) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String date = getTaskDate();
                SignInfo serverTaskInfo = null;
                for (SignInfo sign : signInfos) {
                    if (sign.getDate().equals(date)) {
                        serverTaskInfo = sign;
                        break;
                    }
                }
                // When that entry exists, the locally saved tasks for the same date are loaded
                // from the database.
                if (serverTaskInfo != null) {
                    List<NewTaskInfo> tasks = DBTaskUtils.getDailyTaskByDate(context, date);
                    for (NewTaskInfo task : tasks) {

                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getTaskSize() {
        return dailyTasks.size();
    }

    /**
     * Counts finished tasks in dailyTasks; callers compare it with getTaskSize, and an empty list
     * gives 0 == 0, which they treat as all complete.
     */
    public int getFinishedSize() {
        int size = 0;
        for (NewTaskInfo task : dailyTasks) {
            if (task.isFinished()) {
                size++;
            }
        }
        return size;
    }

    /**
     * 分享网页，选择分享平台后任务即完成
     *
     * @param activity
     * @param taskInfo
     */
    public void shareUrl(final Activity activity, final NewTaskInfo taskInfo) {
        // Empty share fields are filled with defaults written into the task object itself, so the
        // later save in updateTask stores them too.
        if (TextUtils.isEmpty(taskInfo.getShareMsg())) {
            taskInfo.setShareMsg(context.getResources().getString(R.string.task_default_share_content));
        }
        if (TextUtils.isEmpty(taskInfo.getShareImg())) {
            taskInfo.setShareImg("http://images.example/image?id=0000000000000000000&product=share");
        }
        if (TextUtils.isEmpty(taskInfo.getShareUrl())) {
            taskInfo.setShareUrl("http://share.example");
        }
        // The app name is used as the share title.
        ShareSDKManager.getInstance(activity).shareWebPage(activity.getString(R.string.app_name), taskInfo.getShareMsg(), taskInfo.getShareImg(), taskInfo.getShareUrl(), new OnSharePlatformListener() {
            @Override
            public void onSharePlatformClick(int i) {
                // The task counts as done as soon as a platform is picked, before any share
                // result; updateTask then saves it and may upload it.
                taskInfo.setFinished(true);
                updateTask(taskInfo);
            }
        });
    }

    /**
     * Study sharing also sends the server's full sign list.
     */
    public void shareStudyTask(String url, LoadListener loadListener) {
        shareTask(true, url, loadListener);
    }

    /**
     * Daily sharing sends the totals without the sign list.
     */
    public void shareDailyTask(String url, LoadListener loadListener) {
        shareTask(false, url, loadListener);
    }

    /**
     * Fetches current totals from the server and then posts them with today's unsynced progress to
     * url; this path does not check login first.
     */
    private void shareTask(final boolean shareAllTask, final String url, final LoadListener listener) {
        notifyBegin(listener);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return HttpConsts.URL_TASK_STUDY;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(context).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                NewTaskBadgesInfo bean = YJson.getObj(response, NewTaskBadgesInfo.class);
                if (bean != null && bean.getErr() == 0) {
                    shareTaskWithData(bean, shareAllTask, url, listener);
                } else {
                    notifyFailed(listener);
                }
            }

            @Override
            public void onError(VolleyError error) {
                notifyFailed(listener);
            }
        });
    }

    /**
     * 初始化阅读任务进度
     *
     * @param activity
     * @param textUrl  阅读的地址
     * @return
     */
    public Pair<ViewTaskProgressBinding, NewTaskInfo> initReadTaskProgress(Activity activity, String textUrl) {
        // The reading task shown is the one whose click URL equals textUrl.
        return initTaskProgress(activity, TaskConsts.TaskType.READ, textUrl);
    }

    /**
     * 初始化非阅读任务的任务进度
     *
     * @param activity
     * @param taskType
     * @return Pair取出的first=binding; second= task;
     */
    public Pair<ViewTaskProgressBinding, NewTaskInfo> initTaskProgress(Activity activity, TaskConsts.TaskType taskType) {
        // Uses the first task of the given type.
        return initTaskProgress(activity, taskType, null);
    }

    /**
     * Returns null, hiding the banner when it exists, if today's badge already succeeded, no task
     * of this type exists, or a reading task cannot be matched; otherwise binds the banner and
     * returns it with its task for the progress updaters.
     */
    private Pair<ViewTaskProgressBinding, NewTaskInfo> initTaskProgress(final Activity activity, final TaskConsts.TaskType taskType, String textUrl) {
        final View root = activity.findViewById(R.id.layout_task_progress);
        // Screens without the banner layout get null and no views are touched.
        if (root == null) return null;
        if (isDailyTaskSuccess()) {
            root.setVisibility(View.GONE);
            return null;
        }
        List<NewTaskInfo> tasks = getTask(taskType);
        if (tasks.size() == 0) {
            root.setVisibility(View.GONE);
            return null;
        }
        NewTaskInfo task = null;
        // READ tasks are matched by URL because a day can hold several; an empty URL or no match
        // hides the banner.
        if (taskType.equals(TaskConsts.TaskType.READ)) {
            if (TextUtils.isEmpty(textUrl)) {
                root.setVisibility(View.GONE);
                return null;
            }
            for (NewTaskInfo temp : tasks) {
                if (textUrl.equals(temp.getClickUrl())) {
                    task = temp;
                    break;
                }
            }
            if (task == null) {
                root.setVisibility(View.GONE);
                return null;
            }
        } else {
            task = tasks.get(0);
        }
        // A task already clicked keeps the banner hidden, but the binding is still built and
        // returned so progress keeps being tracked.
        if (task.isClicked()) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
        }
        final ViewTaskProgressBinding binding = DataBindingUtil.bind(root);

        final NewTaskInfo finalTask = task;
        // The banner starts disabled, so its click listener does not fire until a task completes
        // and it is enabled.
        binding.getRoot().setEnabled(false);
        // Closing marks the task clicked and saved, so later screens keep the banner hidden.
        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "TaskbannerClose");
                updateTaskClicked(finalTask);
                root.setVisibility(View.GONE);
            }
        });
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner tap logs analytics with source banner, marks the task clicked and opens
                // the daily task screen.
                doTaskClickEvent(finalTask, "banner");
                updateTaskClicked(finalTask);

                IntentManager.startDailyTaskActivity(activity);
            }
        });
        // 所有任务都已完成
        if (getFinishedSize() == getTaskSize()) {
            // When every daily task is finished the bar is full, the banner is enabled and the
            // all-complete label is shown.
            binding.getRoot().setEnabled(true);
            binding.progressBar.setProgress(100);
            binding.tvNotice.setText(getAllTaskCompleteLabel());
        } else {
            // READ and any type not listed keep progress 0; only count and time tasks get a
            // percentage.
            String taskTypeName = "";
            int progress = 0;
            switch (taskType) {
                case READ:
                    taskTypeName = "阅读";
                    break;
                case NUM:
                    taskTypeName = "背单词";
                    // Word tasks: readWordNum over num as a percent, e.g. 12 of 30 gives 12 * 1f /
                    // 30 * 100 = 40.
                    progress = (int) (finalTask.getReadWordNum() * 1f / finalTask.getNum() * 100);
                    break;
                case TIME:
                    taskTypeName = "真题听力";
                    // Time tasks: the audition count over num * 60, e.g. 90 with num 3 gives 90 /
                    // 180 * 100 = 50.
                    progress = (int) (finalTask.getAuditionTime() / (finalTask.getNum() * 60f) * 100);
                    break;
                case TIME_NEW:
                    taskTypeName = "新版听力";
                    progress = (int) (finalTask.getAuditionTime() / (finalTask.getNum() * 60f) * 100);
                    break;
                default:
                    break;
            }
            // A finished task that is not the last one shows its own completion label and enables
            // the banner.
            if (finalTask.isFinished()) {
                binding.getRoot().setEnabled(true);
                binding.progressBar.setProgress(100);
                binding.tvNotice.setText(getTaskCompleteLabel(taskTypeName));
            } else {
                binding.getRoot().setEnabled(false);
                binding.progressBar.setProgress(progress);
                // Otherwise the in-progress notice is formatted with the task type name.
                binding.tvNotice.setText(String.format(context.getString(R.string.task_notice_underway), taskTypeName));
            }
        }
        // first is the banner binding and second the task object from dailyTasks, so changes
        // through the pair change the shared task.
        return new Pair<>(binding, finalTask);
    }

    /**
     * Each call counts one more word and redraws the bar; a null pair, as returned when no banner
     * applies, is ignored.
     */
    public void updateNumTaskProgress(Pair<ViewTaskProgressBinding, NewTaskInfo> pair) {
        if (pair == null) return;
        ViewTaskProgressBinding binding = pair.first;
        NewTaskInfo task = pair.second;
        int currentNum = task.getReadWordNum();
        currentNum++;
        // Once num is reached further calls return early, so the count never passes num and
        // finishing happens once.
        if (currentNum > task.getNum()) return;
        task.setReadWordNum(currentNum);
        // E.g. num 20: the 19th call shows 95 and the 20th shows 100.
        binding.progressBar.setProgress((int) (currentNum * 1f / task.getNum() * 100));
        // Counts below num stay in memory only; the task is saved and uploaded through updateTask
        // when it reaches num.
        if (currentNum == task.getNum()) {
            task.setFinished(true);
            binding.getRoot().setEnabled(true);
            // The pair's task is one of the dailyTasks objects, so setting it finished above is
            // already included in getFinishedSize.
            if (getFinishedSize() == getTaskSize()) {
                binding.tvNotice.setText(getAllTaskCompleteLabel());
            } else {
                binding.tvNotice.setText(getTaskCompleteLabel("背单词"));
            }
            updateTask(task);
        }
    }

    /**
     * Each call adds one unit of audition time; the target is num * 60 units, e.g. 300 calls for
     * num 5.
     */
    public void updateTimeTaskProgress(Pair<ViewTaskProgressBinding, NewTaskInfo> pair) {
        if (pair == null) return;
        ViewTaskProgressBinding binding = pair.first;
        NewTaskInfo task = pair.second;
        int currentTime = task.getAuditionTime();
        currentTime++;
        // Calls after the target return early, so completion and updateTask happen once.
        if (currentTime > task.getNum() * 60) return;
        task.setAuditionTime(currentTime);
        binding.progressBar.setProgress((int) (currentTime / ((float) task.getNum() * 60) * 100));

        if (currentTime == task.getNum() * 60) {
            task.setFinished(true);
            binding.getRoot().setEnabled(true);
            if (getFinishedSize() == getTaskSize()) {
                binding.tvNotice.setText(getAllTaskCompleteLabel());
            } else {
                // The label names which listening type finished, based on the task type.
                String taskName = "新版听力";
                if (task.getType().equals(TaskConsts.TaskType.TIME)) {
                    taskName = "真题听力";
                }
                binding.tvNotice.setText(getTaskCompleteLabel(taskName));
            }
            updateTask(task);
        }
    }


    /**
     * 获取全部完成的文字提示
     *
     * @return
     */
    private Spannable getAllTaskCompleteLabel() {
        // The resource text must contain a space: the green span runs from the first space to the
        // end, and indexOf returning -1 would make setSpan throw.
        String label = context.getString(R.string.task_notice_all_complete);
        Spannable spanStr = new SpannableString(label);
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.task_color_green)), label.indexOf(" "), label.length(), spanStr.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }


    /**
     * 获某一类型任务完成的文字提示
     *
     * @return
     */
    private Spannable getTaskCompleteLabel(String str) {
        // Same colouring as the all-complete label, applied to the formatted per-type text, so the
        // formatted result also needs a space.
        String label = String.format(context.getString(R.string.task_notice_complete), str);
        Spannable spanStr = new SpannableString(label);
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.task_color_green)), label.indexOf(" "), label.length(), spanStr.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }


    /**
     * Starts from the server's totals and adds only tasks not yet synced, so progress already
     * uploaded is not counted twice; unlike syncTask, unfinished tasks also add their counts.
     */
    private void shareTaskWithData(NewTaskBadgesInfo bean, boolean shareAllTask, final String url, final LoadListener listener) {
        int wordNum = bean.getWordNum();
        int auditionTime = bean.getAuditionTime();
        int newAuditionTime = bean.getNewAuditionTime();
        int readNum = bean.getReadNum();
        for (NewTaskInfo task : dailyTasks) {
            if (task.isSyncSuccess()) {
                continue;
            }
            TaskConsts.TaskType type = task.getType();
            // E.g. server wordNum 100 plus an unsynced word task at 15 gives 115.
            wordNum += task.getReadWordNum();
            if (type.equals(TaskConsts.TaskType.TIME)) {
                auditionTime += task.getAuditionTime() / 60;
            } else if (type.equals(TaskConsts.TaskType.TIME_NEW)) {
                newAuditionTime += task.getAuditionTime() / 60;
            }
            if (task.isFinished() && type.equals(TaskConsts.TaskType.READ)) {
                readNum++;
            }
        }
        // Server time and consecutive days are sent back as received.
        final Map<String, String> uploadParams = new HashMap<>();
        uploadParams.put("time", String.valueOf(bean.getTime()));
        uploadParams.put("consecutiveDays", String.valueOf(bean.getConsecutiveDays()));
        uploadParams.put("wordNum", String.valueOf(wordNum));
        uploadParams.put("auditionTime", String.valueOf(auditionTime));
        uploadParams.put("newAuditionTime", String.valueOf(newAuditionTime));
        uploadParams.put("readNum", String.valueOf(readNum));
        if (shareAllTask) {
            // Only study sharing adds the sign list, serialized as JSON text.
            uploadParams.put("signs", YJson.getString(bean.getSigns(), SignInfo.class));
        }
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public int getMethod() {
                // POST
                return 1;
            }

            @Override
            public Map<String, String> getParams() {
                return uploadParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(context).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                boolean isSuccess = false;
                // On success the id from the response is handed to onSuccess; it stays empty if
                // the field is missing.
                String id = "";
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.has("err")) {
                        int err = root.optInt("err");
                        if (err == 0) {
                            isSuccess = true;
                            id = root.optString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    notifySuccess(listener, id);
                } else {
                    notifyFailed(listener);
                }
            }

            @Override
            public void onError(VolleyError error) {
                notifyFailed(listener);
            }
        });
    }


    /**
     * 当天任务
     *
     * @return
     */
    public List<NewTaskInfo> getDailyTasks() {
        // Returns the live list, not a copy; initDailyTask refills it and release clears it.
        return dailyTasks;
    }

    /**
     * True if any of today's tasks has this type; false when the list is empty.
     */
    public boolean hasTaskType(TaskConsts.TaskType taskType) {
        for (NewTaskInfo info : dailyTasks) {
            if (info.getType().equals(taskType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list holding the same task objects, so changes to them change dailyTasks.
     */
    public List<NewTaskInfo> getTask(TaskConsts.TaskType taskType) {
        List<NewTaskInfo> tasks = new ArrayList<>();
        for (NewTaskInfo task : dailyTasks) {
            if (task.getType() == taskType) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * 当前任务每日任务是否成功
     *
     * @return
     */
    public boolean isDailyTaskSuccess() {
        // Set from the badge row in initDailyTask and from updateTaskBadgeState for the current
        // day.
        return dailyTaskSuccess;
    }

    /**
     * 获取任务日期
     *
     * @return
     */
    public String getTaskDate() {
        // Derived from updateTime, not the device clock; before initDailyTask it uses the stored
        // value, or 0 when none exists.
        return DateUtil.taskTodayDate(updateTime);
    }

    /**
     * 获取任务时间
     *
     * @return
     */
    public long getTaskTimeMills() {
        return updateTime;
    }

    /**
     * 更新任务进度
     * 只要在任务进度更新时调用
     *
     * @param taskInfo
     */
    public void updateTask(NewTaskInfo taskInfo) {
        // Always saves the task; the analytics event and upload happen only when it is finished
        // and not yet synced, so calls after a successful sync just save.
        DBTaskUtils.createOrUpdateAsync(context, taskInfo);
        if (taskInfo.isFinished() && !taskInfo.isSyncSuccess()) {
            Map<String, String> completeMap = new HashMap<>();
            completeMap.put("name", taskInfo.getName());
            switch (taskInfo.getType()) {
                case READ:
                    MobclickAgent.onEvent(context, "ReadComplete", completeMap);
                    break;
                case NUM:
                    MobclickAgent.onEvent(context, "CountComplete", completeMap);
                    break;
                case TIME:
                    MobclickAgent.onEvent(context, "Time1Complete", completeMap);
                    break;
                case TIME_NEW:
                    MobclickAgent.onEvent(context, "Time2Complete", completeMap);
                    break;
                case SIGN:
                    MobclickAgent.onEvent(context, "SignComplete", completeMap);
                    break;
                case SHARE:
                    MobclickAgent.onEvent(context, "ShareComplete", completeMap);
                    break;
                case LIKE:
                    MobclickAgent.onEvent(context, "NiceComplete", completeMap);
                    break;
                default:
                    break;
            }
            // Uploads all of today's totals; on success only this task is marked synced.
            syncSingleTask(taskInfo);
        }
    }

    /**
     * Marks the task clicked and saves it, which keeps its banner hidden in initTaskProgress.
     */
    private void updateTaskClicked(NewTaskInfo taskInfo) {
        taskInfo.setClicked(true);
        DBTaskUtils.createOrUpdateAsync(context, taskInfo);
    }

    /**
     * 更新任务状态
     *
     * @param date
     * @param success
     */
    public void updateTaskBadgeState(final String date, final boolean success, final LoadListener listener) {
        // Copied on the main thread, where initDailyTask refills dailyTasks.
        final List<NewTaskInfo> tasks = new ArrayList<>(dailyTasks);
        // The badge row is written for any date, but the in-memory success flag changes only for
        // the current task day.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DBTaskBadgeUtils.createOrUpdate(context, date, success);
                if (success && getTaskDate().equals(date)) {
                    // On success for the current task day, every unsynced task in dailyTasks is
                    // marked synced.
                    for (NewTaskInfo taskInfo : tasks) {
                        if (taskInfo.isSyncSuccess()) {
                            continue;
                        }
                        taskInfo.setSyncSuccess(true);
                        DBTaskUtils.createOrUpdateAsync(context, taskInfo);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Compared with the task date when the write finishes; results for an earlier day
                // leave dailyTaskSuccess unchanged.
                if (getTaskDate().equals(date)) {
                    dailyTaskSuccess = success;
                }
                // The listener is called on the main thread after the database write.
                if (success) {
                    notifySuccess(listener, null);
                } else {
                    notifyFailed(listener);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Maps each date to its badge image URL; a null list gives an empty map and a repeated date
     * keeps the last entry.
     */
    public Map<String, String> listBadgesDateMap(List<BadgeImageInfo> listBadges) {
        Map<String, String> mapBadges = new HashMap<>();
        if (listBadges != null) {
            for (BadgeImageInfo bean : listBadges) {
                mapBadges.put(bean.getDate(), bean.getImgUrl());
            }
        }
        return mapBadges;
    }

    /**
     * Maps each date to its finished flag, with the same null and duplicate rules as the badge
     * map.
     */
    public Map<String, Boolean> listSignsToDateMap(List<SignInfo> listSigns) {
        Map<String, Boolean> mapSigns = new HashMap<>();
        if (listSigns != null) {
            for (SignInfo bean : listSigns) {
                mapSigns.put(bean.getDate(), bean.isFinished());
            }
        }
        return mapSigns;
    }

    /**
     * 释放内存
     */
    public void release() {
        // Clears today's tasks and success flag but keeps updateTime and serverTime, so
        // getTaskDate still returns the last task date.
        dailyTasks.clear();
        dailyTaskSuccess = false;
    }


    /**
     * 点击事件
     *
     * @param taskInfo
     */
    public void doTaskClickEvent(NewTaskInfo taskInfo, String from) {
        // A null task logs nothing.
        if (taskInfo != null) {
            Map<String, String> clickMap = new HashMap<>();
            clickMap.put("name", taskInfo.getName());
            // A type outside the switch leaves the event key empty and no type entry in clickMap.
            String typeKey = "";
            switch (taskInfo.getType()) {
                case READ:
                    typeKey = "HomeTaskReadClick";
                    clickMap.put("type", "read");
                    break;
                case NUM:
                    typeKey = "HomeTaskCountClick";
                    clickMap.put("type", "count");
                    break;
                case TIME:
                    typeKey = "HomeTaskTime1Click";
                    clickMap.put("type", "time1");
                    break;
                case TIME_NEW:
                    typeKey = "HomeTaskTime2Click";
                    clickMap.put("type", "time2");
                    break;
                case SIGN:
                    typeKey = "HomeTaskSignClick";
                    clickMap.put("type", "sign");
                    break;
                case SHARE:
                    typeKey = "HomeTaskShareClick";
                    clickMap.put("type", "share");
                    break;
                case LIKE:
                    typeKey = "HomeTaskNiceClick";
                    clickMap.put("type", "nice");
                    break;
            }
            Map<String, String> typeMap = new HashMap<>();
            typeMap.put("name", taskInfo.getName());
            typeMap.put("from", from);

            // popup and task log both the per-type event and a source event; banner and close log
            // one event; any other source logs nothing.
            if ("popup".equals(from)) {
                MobclickAgent.onEvent(context, typeKey, typeMap);
                MobclickAgent.onEvent(context, "HomePopupClick", clickMap);
            } else if ("task".equals(from)) {
                MobclickAgent.onEvent(context, typeKey, typeMap);
                MobclickAgent.onEvent(context, "HomeTaskDetailClick", clickMap);
            } else if ("banner".equals(from)) {
                MobclickAgent.onEvent(context, "TaskbannerClick", clickMap);
            } else if ("close".equals(from)) {
                MobclickAgent.onEvent(context, "TaskCloseClick", clickMap);
            }
        }
    }

    /**
     * Login state is read fresh on each call rather than cached.
     */
    private boolean isLogin() {
        return YDLoginManager.getInstance(context).isLogin();
    }

    private void notifyBegin(LoadListener listener) {
        if (listener != null) {
            listener.onBegin();
        }
    }

    private void notifySuccess(LoadListener listener, String response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    private void notifyFailed(LoadListener listener) {
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * onSuccess carries the share id from shareTaskWithData and null elsewhere; a logged-out
     * syncTask calls onFailed without onBegin.
     */
    public interface LoadListener {
        void onBegin();

        void onSuccess(String response);

        void onFailed();
    }

    /**
     * Called on the main thread after dailyTasks has been refilled.
     */
    public interface CompleteListener {
        void onComplete();
    }

}

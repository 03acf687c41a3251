/*
 * Shows the signed-in user's study statistics and lets them share a summary. Creating the screen
 * binds the layout and calls loadData, which checks the network, fills in the avatar and nickname,
 * and requests the study record with the account's cookie headers. A successful reply with error
 * code 0 is kept in mBadgesInfo, and initView then draws it. initView adds the daily tasks that
 * have not yet synced to the server's totals, so the numbers include work not yet uploaded. The
 * share button asks TaskManager for a share link and then totals every daily task for the share
 * text.
 */
package com.youdao.cet.activity.task;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.Logcat;
import com.youdao.community.util.ShareSDKManager;
import com.youdao.cet.databinding.ActivityMyLearningDataBinding;
import com.youdao.cet.model.UserInfo;
import com.youdao.cet.model.task.NewTaskBadgesInfo;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.List;
import java.util.Map;

public class MyLearningDataActivity extends BaseBindingActivity {

    private final static String TAG = MyLearningDataActivity.class.getSimpleName();

    private ActivityMyLearningDataBinding mBinding;

    /**
     * Parsed reply of the study request; it is set only in loadData's success callback, and
     * initView reads it, so initView must not run before a reply with error code 0 arrives.
     */
    private NewTaskBadgesInfo mBadgesInfo;

    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_learning_data;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        // The base class has already inflated the layout from getLayoutId into binding; the cast
        // gives typed access to the views.
        mBinding = (ActivityMyLearningDataBinding) binding;
        loadData();
    }

    @Override
    protected void setListeners() {
        mBinding.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "TaskDataShareBtn");
                // onBegin shows the loading dialog, and both onSuccess and onFailed dismiss it, so
                // the dialog closes on either outcome.
                TaskManager.getInstance(mContext).shareStudyTask(HttpConsts.URL_TASK_SHARE_STUDY, new TaskManager.LoadListener() {
                    @Override
                    public void onBegin() {
                        onShowLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String shareUrl) {
                        onDismissLoadingDialog();
                        // The share totals cover every daily task, whether or not it has synced
                        // and whatever its type. initView counts only unsynced tasks on top of the
                        // server's figures, so the two sets of numbers can differ.
                        int wordNum = 0;
                        int musicTime = 0;
                        List<NewTaskInfo> dailyTasks = TaskManager.getInstance(mContext).getDailyTasks();
                        for (NewTaskInfo taskInfo : dailyTasks) {
                            wordNum += taskInfo.getReadWordNum();
                            // Each task's time is divided by 60 before it is added, so remainders
                            // are lost per task: two tasks of 90 give 1 + 1 = 2, not 180 / 60 = 3.
                            musicTime += taskInfo.getAuditionTime() / 60;
                        }
                        String content = String.format(getString(R.string.task_share_content), wordNum, musicTime);
                        // The link shown is the shareUrl from TaskManager, inserted into the
                        // URL_TASK_SHARE_WAP format string.
                        ShareSDKManager.getInstance(MyLearningDataActivity.this).shareWebPage(getString(R.string.app_name), content
                                , "http://images.example/image?id=5754860059201295293&product=dict-homepage", String.format(HttpConsts.URL_TASK_SHARE_WAP, shareUrl));
                    }

                    @Override
                    public void onFailed() {
                        onDismissLoadingDialog();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(mContext, "TaskDataBackBtn");
    }

    private void loadData() {
        // With no network the method only shows a toast: the loading dialog is never opened and
        // the views keep their layout defaults.
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            Toaster.show(mContext, R.string.network_connect_unavailable);
        } else {
            onShowLoadingDialog();
            // The default and error images are set before setImageUrl so that the placeholder
            // covers both the wait and a failed download.
            mBinding.ivAvatar.setDefaultImageResId(R.drawable.ic_avatar_default);
            mBinding.ivAvatar.setErrorImageResId(R.drawable.ic_avatar_default);
            // getDimension returns pixels as a float; it is cast to int and used as both width and
            // height of the requested avatar.
            int imageSize = (int) getResources().getDimension(R.dimen.task_avatar);
            mBinding.ivAvatar.setImageUrl(UserInfo.getInstance().getAvatar(imageSize, imageSize), VolleyManager.getInstance().getImageLoader());
            mBinding.tvName.setText(UserInfo.getInstance().getNickname());

            final String url = HttpConsts.URL_TASK_STUDY;
            VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                @Override
                public String getURL() {
                    return url;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return YDUserManager.getInstance(mContext).getCookieHeader();
                }
            }, new VolleyManager.Listener<String>() {
                @Override
                public void onSuccess(String response) {
                    Logcat.d(TAG, response);
                    mBadgesInfo = YJson.getObj(response, NewTaskBadgesInfo.class);
                    // A null parse result and a non-zero err are handled the same way. Both show
                    // the load-error toast and leave the statistics views empty.
                    if (mBadgesInfo != null && mBadgesInfo.getErr() == 0) {
                        initView();
                    } else {
                        Toaster.show(mContext, R.string.task_load_error);
                    }
                    onDismissLoadingDialog();
                }

                @Override
                public void onError(VolleyError error) {
                    onDismissLoadingDialog();
                    Toaster.show(mContext, R.string.task_load_error);
                }
            });
        }
    }

    private void initView() {
        int totalDays = mBadgesInfo.getConsecutiveDays();
        // Old digit views are removed first, so a second call redraws the number instead of adding
        // to it.
        mBinding.llDays.removeAllViews();
        // The loop below would add no view for 0, so zero needs this branch to show a single "0".
        if (totalDays == 0) {
            TextView day = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_task_day, mBinding.llDays, false);
            day.setText(String.valueOf(totalDays));
            mBinding.llDays.addView(day);
        } else {
            // one view per digit, highest digit first
            while (totalDays > 0) {
                TextView day = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_task_day, mBinding.llDays, false);
                // Each pass takes the lowest digit and inserts it at index 0. For 120: it adds
                // "0", then "2" in front, then "1" in front, giving 1 2 0.
                day.setText(String.valueOf(totalDays % 10));
                mBinding.llDays.addView(day, 0);
                totalDays /= 10;
            }
        }

        int wordNum = mBadgesInfo.getWordNum();
        int musicTime = mBadgesInfo.getAuditionTime();
        int musicNewTime = mBadgesInfo.getNewAuditionTime();
        int readingNum = mBadgesInfo.getReadNum();
        List<NewTaskInfo> tasks = TaskManager.getInstance(mContext).getDailyTasks();
        for (NewTaskInfo task : tasks) {
            // Tasks already synced are skipped because the server totals in mBadgesInfo already
            // include them; only local, unsynced progress is added.
            if (task.isSyncSuccess()) {
                continue;
            }
            TaskConsts.TaskType type = task.getType();
            wordNum += task.getReadWordNum();
            // TIME and TIME_NEW tasks add to different counters; other task types add words only.
            if (type.equals(TaskConsts.TaskType.TIME)) {
                musicTime += task.getAuditionTime() / 60;
            } else if (type.equals(TaskConsts.TaskType.TIME_NEW)) {
                musicNewTime += task.getAuditionTime() / 60;
            }

            // A READ task adds one article only once it is finished; an unfinished READ task adds
            // only its word count.
            if (task.isFinished() && type.equals(TaskConsts.TaskType.READ)) {
                readingNum += 1;
            }
        }
        mBinding.tvWord.setText(String.valueOf(wordNum) + "个");
        mBinding.tvAudition.setText(String.valueOf(musicTime) + "分钟");
        mBinding.tvNewAudition.setText(String.valueOf(musicNewTime) + "分钟");
        mBinding.tvReading.setText(String.valueOf(readingNum) + "篇");

        // The calendar view gets the whole parsed reply.
        mBinding.calendar.setData(mBadgesInfo);
    }

}

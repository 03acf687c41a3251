/*
 * Shows a full-width popup that lists the day's tasks from the TaskManager singleton, one row per
 * task, with each row's button disabled once its task is finished. onCreateDialog builds the
 * dialog once per fragment instance and rebuilds the rows on every call. Each row's button reports
 * the click with source "popup" and then, depending on the task type, opens another screen, marks
 * the task finished, shares it, or fetches practice info before navigating. On dismissal the
 * checkbox state is saved first, and then any registered dismiss listener is called.
 */
package com.youdao.cet.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.utils.ViewUtils;
import com.youdao.cet.databinding.ViewTaskPopupBinding;
import com.youdao.cet.databinding.ViewTaskPopupItemBinding;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.DateUtil;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.List;

public class TaskDialogFragment extends DialogFragment {

    public static final String TAG = TaskDialogFragment.class.getSimpleName();

    /**
     * The dialog and its binding are kept and reused across onCreateDialog calls while this
     * fragment instance lives, so window setup runs only once.
     */
    private Dialog mTaskDialog;
    private ViewTaskPopupBinding mBinding;
    private DialogInterface.OnDismissListener mDismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mTaskDialog == null) {
            mBinding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.view_task_popup, null, false);
            mTaskDialog = new Dialog(getActivity(), R.style.Dialog_NoTitleAndTransparent);
            mTaskDialog.setContentView(mBinding.getRoot());

            // Copying the current window attributes before overriding the size keeps the style's
            // other settings: the width fills the screen and the height wraps the task list.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mTaskDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            mTaskDialog.getWindow().setAttributes(lp);
        }
        // This runs on every creation, even when the dialog is reused, so a re-shown popup
        // reflects the current task state.
        updateView();
        return mTaskDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The checkbox preference is written before the external listener runs, so the listener
        // can already read the stored value.
        super.onDismiss(dialog);
        checkPopup();
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }

    private void updateView() {
        // The current task date is stored under "task_hide_popup_date" each time the rows are
        // built.
        PreferenceUtil.putString("task_hide_popup_date", TaskManager.getInstance(getContext()).getTaskDate());
        List<NewTaskInfo> tasks = TaskManager.getInstance(getContext()).getDailyTasks();
        mBinding.tvDate.setText(DateUtil.getDateWeek(TaskManager.getInstance(getContext()).getTaskTimeMills()));
        // Rows are cleared first so that they don't pile up when the same binding is reused.
        mBinding.llTask.removeAllViews();
        for (final NewTaskInfo taskInfo : tasks) {
            final ViewTaskPopupItemBinding itemBinding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.view_task_popup_item, null, false);
            itemBinding.ivIcon.setImageResource(taskInfo.getType().getResId());
            itemBinding.tvTaskName.setText(taskInfo.getName());
            // Finished tasks get a disabled button; an empty task list leaves the container empty.
            itemBinding.ivTaskBtn.setEnabled(!taskInfo.isFinished());
            doTaskClick(itemBinding, taskInfo);
            mBinding.llTask.addView(itemBinding.getRoot());
        }
    }

    private void doTaskClick(final ViewTaskPopupItemBinding binding, final NewTaskInfo taskInfo) {
        binding.ivTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click is reported here before any type-specific handling; a type not
                // matched below does nothing more.
                TaskManager.getInstance(getContext()).doTaskClickEvent(taskInfo, "popup");
                switch (taskInfo.getType()) {
                    case READ:
                        // getTemplate() must not be null here, because a switch on a String throws
                        // NullPointerException for null. A template other than "post" or "outLink"
                        // opens nothing but still marks the task finished and dismisses.
                        switch (taskInfo.getTemplate()) {
                            case "post":
                                IntentManager.startCommunityActivity(getContext(), taskInfo.getPostId());
                                break;
                            case "outLink":
                                IntentManager.startWebviewActivity(getContext(), "", taskInfo.getClickUrl());
                                break;
                        }
                        taskInfo.setFinished(true);
                        TaskManager.getInstance(getContext()).updateTask(taskInfo);
                        dismiss();
                        break;
                    case TIME:
                        // The stored "pref_cet_chose" int is passed through, with 0 when it is
                        // absent.
                        IntentManager.startListenSubjectActivity(getContext(), PreferenceUtil.getInt("pref_cet_chose", 0));
                        dismiss();
                        break;
                    case NUM:
                        IntentManager.startWordRemActivity(getContext());
                        dismiss();
                        break;
                    case LIKE:
                    // These are the only types that leave the popup open: the button is disabled
                    // in place and the task is saved as finished, so the row matches without a
                    // rebuild.
                    case SIGN:
                        binding.ivTaskBtn.setEnabled(false);
                        taskInfo.setFinished(true);
                        TaskManager.getInstance(getContext()).updateTask(taskInfo);
                        break;
                    case SHARE:
                        TaskManager.getInstance(getContext()).shareUrl(getActivity(), taskInfo);
                        dismiss();
                        break;
                    case TIME_NEW:
                        // No dismiss here, because startPractice dismisses from its network
                        // callbacks.
                        startPractice(taskInfo);
                        break;
                }
            }
        });
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * The literal string is stored under "task_hide_popup_version" and an analytics event is
     * logged only when the checkbox is ticked; an unticked box leaves the preference unchanged.
     */
    private void checkPopup() {
        if (mBinding.checkbox.isChecked()) {
            MobclickAgent.onEvent(getContext(), "HomePopupCloseClick");
            PreferenceUtil.putString("task_hide_popup_version", "2.4.1");
        }
    }

    /**
     * 开始练习
     */
    private void startPractice(final NewTaskInfo taskInfo) {
        // This loading dialog is separate from the fragment, so both callbacks must close it.
        final Dialog dialog = ViewUtils.createLoadingDialog(getActivity(), getString(R.string.wating_hint));
        dialog.show();
        BaseRequest request = new BaseRequest() {
            @Override
            public String getURL() {
                // The task's practice id is formatted into the URL template.
                return String.format(HttpConsts.MORNING_PRACTICE_ID_INFO_URL, taskInfo.getPracticeId());
            }
        };
        VolleyManager.getInstance().doStringRequest(request, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                dismiss();
                dialog.dismiss();
                // The response is parsed as an array. Its first item opens the detail screen,
                // while a null or empty list falls back to the general practice screen.
                List<MorningPracticeInfoItem> infoItems = YJson.getList(response, MorningPracticeInfoItem[].class);
                if (infoItems != null && infoItems.size() > 0) {
                    IntentManager.startMorningPracticeDetailActivity(getContext(), infoItems.get(0));
                } else {
                    IntentManager.startMorningPracticeActivity(getContext());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On error both dialogs close, nothing is opened, and the task is not marked.
                dismiss();
                dialog.dismiss();
            }
        });
    }
}

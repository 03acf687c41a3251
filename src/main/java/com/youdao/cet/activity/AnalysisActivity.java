/*
 * Shows the review screen for one finished listening test paper. A background task reads the
 * paper's JSON from assets and the user's saved answers from preferences, then on the UI thread
 * one AnalysisView is built per question of sections A and B, plus a single view for section C.
 * The fields filled by initData and initLocalAnswer are shared with initView, which may only run
 * after both are done. Alongside this it drives a time-based task: initTaskView obtains the task
 * pair, onResume starts a one-second timer that advances it, and onPause stops the timer and saves
 * the task.
 */
package com.youdao.cet.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.tools.Toaster;
import com.youdao.cet.common.util.Utils;
import com.youdao.cet.databinding.ViewTaskProgressBinding;
import com.youdao.cet.model.ConversationItem;
import com.youdao.cet.model.QuestionItem;
import com.youdao.cet.model.SectionAInfo;
import com.youdao.cet.model.SectionCInfo;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.AnalysisView;
import com.youdao.tools.PreferenceUtil;
import com.youdao.yjson.YJson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.lv_analysis)
    private LinearLayout               analysisLayout;
    @ViewId(R.id.tv_answer_progress)
    private TextView                   answerProgressView;
    @ViewId(R.id.tv_answer_time)
    private TextView                   answerTimeView;
    @ViewId(R.id.im_voice)
    private ImageView                  voiceView;

    /**
     * The paper id; it forms both the asset file name and the preference keys.
     */
    private String                     id;
    /**
     * 0 selects CET-4 files and keys; any other value selects CET-6.
     */
    private int                        type;
    private String                     title;
    /**
     * Conversations in section A plus conversations in section B plus one page for section C, e.g.
     * 3 + 4 + 1 = 8.
     */
    private int                        pageSize;
    /**
     * Maps a question title to the user's saved answer, as parsed by initLocalAnswer.
     */
    private Map<String, String>        userLocalAnswers;
    private SectionAInfo               sectionAInfo;
    private SectionAInfo               sectionBInfo;
    private SectionCInfo               sectionCInfo;
    /**
     * The raw saved section C answer string, passed unchanged to the section C view.
     */
    private String                     sectionCUserAnswer;
    /**
     * Parsed from the first "_"-separated part of the saved time-progress string and shown through
     * Utils.getFormatTime.
     */
    private int                        timeUsed;
    /**
     * The view binding and task info from TaskManager; null when no task is set up, which the
     * timer, onPause and back press all check.
     */
    private Pair<ViewTaskProgressBinding, NewTaskInfo> mTaskPair;

    /**
     * Created in timerTask and dropped in onPause, so at most one timer runs while the screen is
     * in front.
     */
    private Timer                      mTimer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_anylysis;
    }

    @Override
    protected void readIntent() {
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(title);
        updateTrainProgress();
        onShowLoadingDialog();
        // Loading runs off the UI thread. initView reads the fields that doInBackground writes, so
        // it is called only from onPostExecute, after both loaders have finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                initData();
                initLocalAnswer();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onDismissLoadingDialog();
                // initView returns at once if section A or B failed to load.
                initView();
            }
        }.execute();
        // This does not wait for the background load.
        initTaskView();
    }

    @Override
    protected void setListeners() {
        voiceView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Stops playback so the audio does not keep running after the screen closes.
        AudioPlayer.getInstance().quit();
        if (mTaskPair != null) {
            TaskManager.getInstance(this).doTaskClickEvent(mTaskPair.second, "close");
        }
        super.onBackPressed();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Picks "cet4_" or "cet6_" plus id plus ".txt" from assets, e.g. type 1 and id "3" give
     * "cet6_3.txt". It reads array elements 0, 1 and 2 as sections A, B and C; B uses the same
     * model as A. On a JSONException it shows a toast and finishes the activity.
     */
    private void initData() {
        String fileHeader;
        if (type == 0) {
            fileHeader = "cet4_";
        } else {
            fileHeader = "cet6_";
        }
        String testPaper = Utils.getFromAssets(this, fileHeader + id + ".txt");
        try {
            JSONArray sectionArray = new JSONArray(testPaper);
            // An empty array leaves the sections null and pageSize at 0, so initView adds nothing.
            if (sectionArray.length() > 0) {
                sectionAInfo = YJson.getObj(sectionArray.get(0).toString(), SectionAInfo.class);
                sectionBInfo = YJson.getObj(sectionArray.get(1).toString(), SectionAInfo.class);
                sectionCInfo = YJson.getObj(sectionArray.get(2).toString(), SectionCInfo.class);
                pageSize = sectionAInfo.getConversation().size() + sectionBInfo.getConversation().size() + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toaster.show(this, R.string.data_parse_error);
            finish();
        }
    }

    /**
     * Maps each page position to content. The first sectionASize positions are A conversations,
     * the next sectionBSize positions are B conversations offset by sectionASize, and the last
     * position is section C. For example, with A = 3 and B = 4, position 5 is B item 2 and
     * position 7 is section C.
     */
    private void initView() {
        if (sectionAInfo == null || sectionBInfo == null) {
            return;
        }
        answerTimeView.setText(String.format(getString(R.string.train_time), Utils.getFormatTime(timeUsed)));
        for (int position = 0; position < pageSize; position++) {
            int sectionASize = sectionAInfo.getConversation().size();
            int sectionBSize = sectionBInfo.getConversation().size();
            if (position < sectionASize) {
                ConversationItem conversationItem = sectionAInfo.getConversation().get(position);
                addView(conversationItem, sectionAInfo.getDescription(), position);
            } else if (position - sectionASize < sectionBSize) {
                ConversationItem conversationItem = sectionBInfo.getConversation().get(position - sectionASize);
                // The index passed is relative to the section, so the first conversation of each
                // section receives that section's description.
                addView(conversationItem, sectionBInfo.getDescription(), position - sectionASize);
            } else {
                AnalysisView analysisView = new AnalysisView(this);
                analysisView.setSectionCData(sectionCInfo, sectionCUserAnswer);
                analysisLayout.addView(analysisView);
            }
        }
    }

    /**
     * Adds one AnalysisView for each non-null question. Null entries are removed from the list in
     * place, and i is decremented so the item that shifts down is not skipped. Only the first view
     * of a conversation gets a title: the section description for conversation 0, otherwise the
     * conversation's own description if it is non-empty. All later views get null. The user's
     * answer is looked up by question title and is null when absent.
     */
    private void addView(ConversationItem conversationItem, String description, int position) {
        boolean isDescAdded = false;
        for (int i = 0; i < conversationItem.getQuestions().size(); i++ ){
            QuestionItem questionItem = conversationItem.getQuestions().get(i);
            if(null==questionItem) {
                conversationItem.getQuestions().remove(i);
                i--;
            } else{
                AnalysisView analysisView = new AnalysisView(this);
                String title = null;
                if (!isDescAdded) {
                    isDescAdded = true;
                    if(position == 0){
                        title = description;
                    } else {
                        if (!TextUtils.isEmpty(conversationItem.getDescription())) {
                            title = conversationItem.getDescription();
                        }
                    }
                }
                analysisView.setData(title, questionItem, userLocalAnswers.get(questionItem.getTitle()));
                analysisLayout.addView(analysisView);
            }
        }
    }
    
    private void updateTrainProgress(){
        int progress = Utils.getTrainProgress(type, id);
        // The progress value comes from Utils.getTrainProgress for this type and id.
        answerProgressView.setText(String.format(getString(R.string.train_progress), progress, 35));
    }

    /**
     * Reads three keys, "pref_cet4_answer_<id>" (or cet6) and the same with "_c" and "_tp"
     * appended. The answer string holds "-"-separated "title&answer" pairs; any piece that does
     * not split into exactly two parts is skipped, and a repeated title keeps its last answer.
     * Example: "1&A-2&C-3" gives {1=A, 2=C}, and a "_tp" value of "125_..." gives timeUsed 125.
     */
    public void initLocalAnswer() {
        String prefKey;
        String sectionCPrefKey;
        String timeProgressKey;
        if (type == 0) {
            prefKey = "pref_cet4_answer_" + id;
            sectionCPrefKey = "pref_cet4_answer_" + id + "_c";
            timeProgressKey = "pref_cet4_answer_" + id + "_tp";
        } else {
            prefKey = "pref_cet6_answer_" + id;
            sectionCPrefKey = "pref_cet6_answer_" + id + "_c";
            timeProgressKey = "pref_cet6_answer_" + id + "_tp";
        }
        String answer = PreferenceUtil.getString(prefKey, null);
        timeUsed = Integer.parseInt(PreferenceUtil.getString(timeProgressKey, null).split("_")[0]);
        sectionCUserAnswer = PreferenceUtil.getString(sectionCPrefKey, null);
        userLocalAnswers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(answer)) {
            String[] items = answer.split("-");
            for (String s : items) {
                String[] splits = s.split("&");
                if (splits.length == 2) {
                    userLocalAnswers.put(splits[0], splits[1]);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_voice:
            // Plays the audio for this id from the CET-4 or CET-6 folder and records an analytics
            // event.
            AudioPlayer.getInstance().playAudio(type == 0 ? Consts.CET4_FILE_PATH : Consts.CET6_FILE_PATH, id, false);
            MobclickAgent.onEvent(this, "AudioPlayBtn");
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is started again on every resume because onPause discards it.
        timerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot schedule again, so it is nulled and a new one is
        // built on the next resume.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTaskPair != null) {
            // Saves the task's state whenever the screen leaves the foreground.
            TaskManager.getInstance(this).updateTask(mTaskPair.second);
        }
    }
    
    private void initTaskView() {
        mTaskPair = TaskManager.getInstance(this).initTaskProgress(this, TaskConsts.TaskType.TIME);
    }

    /**
     * Starts no timer when there is no task or the task is already finished. Otherwise it ticks
     * first after one second and then every second. The timer thread cancels its own TimerTask
     * once the task finishes. Each update is posted to the UI thread because the pair holds a view
     * binding.
     */
    private void timerTask() {
        if (mTaskPair == null || mTaskPair.second.isFinished()) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mTaskPair.second.isFinished()) {
                    cancel();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.getInstance(AnalysisActivity.this).updateTimeTaskProgress(mTaskPair);
                    }
                });

            }
        }, 1000, 1000);
    }
}

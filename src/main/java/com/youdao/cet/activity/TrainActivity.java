/*
 * Runs a timed listening-practice session for one CET paper. It loads a JSON test paper from
 * assets into three sections, pages through them in a ViewPager, and plays the matching audio
 * segment for each page. initLocalAnswer must run before the pager is built, because it restores
 * saved answers, blank-fill text, elapsed seconds and the page to resume at from preferences keyed
 * by exam level and subject id. onPause writes that state back. One Timer counts seconds while the
 * screen is visible; a second Timer advances a time-based task only when TaskManager supplies one.
 */
package com.youdao.cet.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseFragmentActivity;
import com.youdao.cet.adapter.TrainAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Logcat;
import com.youdao.tools.Toaster;
import com.youdao.cet.common.util.Utils;
import com.youdao.cet.databinding.ViewTaskProgressBinding;
import com.youdao.cet.model.ConversationItem;
import com.youdao.cet.model.SectionAInfo;
import com.youdao.cet.model.SectionCInfo;
import com.youdao.cet.model.SubjectItem;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.yjson.YJson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class TrainActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = TrainActivity.class.getSimpleName();

    /**
     * Section tags passed to the four-argument playAudio; onMediaStop uses them only to pick
     * whether section A's or section B's first conversation follows an intro clip.
     */
    private static final int TYPE_SECTION_A = 0;
    private static final int TYPE_SECTION_B = 1;
    private static final int TYPE_SECTION_C = 2;

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.tv_answer_progress)
    private TextView answerProgressView; // 答题进度
    @ViewId(R.id.tv_answer_time)
    private TextView answerTimeView;     // 答题时长
    @ViewId(R.id.tv_last)
    private TextView lastView;
    @ViewId(R.id.tv_next)
    private TextView nextView;
    @ViewId(R.id.edit_blank)
    private EditText blankView;

    @ViewId(R.id.im_voice)
    private ImageView voiceView;

    @ViewId(R.id.pager_topic)
    private ViewPager topicView;

    /**
     * 考试类型：CET4 CET6
     */
    private int type;
    private SubjectItem subjectItem;

    /**
     * Elapsed-seconds timer; cancelTimer sets it to null, which is the signal onResume uses to
     * start a fresh one.
     */
    private Timer timer;
    /**
     * Seconds spent on this paper, restored from the "_tp" preference and advanced once per tick.
     */
    private int timeUsed = 0;
    /**
     * Pager index to resume at; read from the "_tp" preference on start and refreshed from the
     * pager in onPause.
     */
    private int userAnswerProgress = 0;

    /**
     * Preference keys filled in initLocalAnswer; TrainGuideActivity builds the same three strings
     * to clear a paper's progress.
     */
    private String prefKey;
    private String sectionCPrefKey;
    /**
     * Question number of the last well-formed pair parsed from the saved answer string.
     */
    private String answerProgress;
    private String timeProgressKey;
    private SectionAInfo sectionAInfo;
    private SectionAInfo sectionBInfo;
    private SectionCInfo sectionCInfo;

    /**
     * Question number to chosen answer; its size is the answered-question count shown in the
     * progress text.
     */
    private Map<String, String> userLocalAnswers;

    /**
     * True only when onStop paused audio that was playing, so onResume resumes only playback it
     * interrupted.
     */
    private boolean paused = false;

    /**
     * Section A conversations plus section B conversations plus 2; stays 0 if the paper array is
     * empty, which onResume checks before starting the timer.
     */
    private int pageSize;

    // 新任务模式
    private Timer mTimer;
    /**
     * Task progress view and task info from TaskManager, or null when no time task applies; second
     * is what gets synced and checked for completion.
     */
    private Pair<ViewTaskProgressBinding, NewTaskInfo> mTaskPair;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train;
    }

    @Override
    protected void readIntent() {
        type = getIntent().getIntExtra("type", 0);
        subjectItem = (SubjectItem) getIntent().getSerializableExtra("subjectItem");
    }

    /**
     * The order matters: initLocalAnswer sets the keys and resume page used below, and the blank
     * answer is restored before updateTrainProgress counts it. The asset name comes from the level
     * and subject id, for example type 1 with id "3" gives "cet6_3.txt". Only emptiness of the
     * array is checked; indexes 0, 1 and 2 are read as sections A, B and C. With 8 A and 3 B
     * conversations, pageSize is 13: index 11 is the section C page and index 12 is the last page.
     */
    @Override
    protected void initControls(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(subjectItem.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initLocalAnswer();

        String fileHeader;
        if (type == 0) {
            fileHeader = "cet4_";
        } else {
            fileHeader = "cet6_";
        }
        String testPaper = Utils.getFromAssets(this, fileHeader + subjectItem.getId() + ".txt");

        try {
            JSONArray sectionArray = new JSONArray(testPaper);
            Logcat.d(TAG, "sectionArray : " + sectionArray.toString());
            if (sectionArray.length() > 0) {
                sectionAInfo = YJson.getObj(sectionArray.get(0).toString(), SectionAInfo.class);
                sectionBInfo = YJson.getObj(sectionArray.get(1).toString(), SectionAInfo.class);
                sectionCInfo = YJson.getObj(sectionArray.get(2).toString(), SectionCInfo.class);


                Logcat.d(TAG, "sectionAInfo : " + sectionAInfo.getConversation().size());

                pageSize = sectionAInfo.getConversation().size() + sectionBInfo.getConversation().size() + 2;

                TrainAdapter adapter = new TrainAdapter(getSupportFragmentManager(),
                        sectionAInfo, sectionBInfo, sectionCInfo);
                topicView.setOffscreenPageLimit(1);
                topicView.setAdapter(adapter);
                // Button and blank visibility for the restored page is set directly through
                // checkPageSelection rather than relying on a page-change callback.
                topicView.setCurrentItem(userAnswerProgress);

                checkPageSelection(userAnswerProgress);
                startTimer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            Toaster.show(this, R.string.data_parse_error);
        }

        setBlankAnswer();
        updateTrainProgress();
        playAudio(userAnswerProgress);
        initTaskView();
    }

    @Override
    protected void setListeners() {
        lastView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        topicView.setOnPageChangeListener(this);
    }

    /**
     * Count equals distinct answered question keys, plus 10 if the blank text is non-empty, shown
     * against a fixed total of 35; for example 12 answers plus blank text shows 22 of 35.
     */
    public void updateTrainProgress() {
        int answerSize = userLocalAnswers.keySet().size();
        String blankAnswer = blankView.getText().toString();
        if (!TextUtils.isEmpty(blankAnswer)) {
            answerSize += 10; // 填空题答案计为 10 题
        }
        answerProgressView.setText(String.format(getString(R.string.train_progress), answerSize, 35));
    }

    /**
     * The first tick comes after one second, then one every second; each tick posts its increment
     * to the UI thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TrainTimerTask(), 1000, 1000);
    }

    /**
     * Nulling the field lets onResume tell that a restart is needed.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Clamps at the first page. Button visibility is updated before the animated move;
     * onPageSelected then runs for the new page as well.
     */
    private void showLastPage() {
        int currentItem = topicView.getCurrentItem();
        --currentItem;
        if (currentItem <= 0) {
            currentItem = 0;
        }

        checkPageSelection(currentItem);
        topicView.setCurrentItem(currentItem, true);
    }

    /**
     * Clamps at pageSize - 1, so with 13 pages a tap on page 12 stays on 12.
     */
    private void showNextPage() {
        int nextCurrentItem = topicView.getCurrentItem();
        ++nextCurrentItem;
        if (nextCurrentItem >= pageSize - 1) {
            nextCurrentItem = pageSize - 1;
        }

        checkPageSelection(nextCurrentItem);
        topicView.setCurrentItem(nextCurrentItem, true);
    }

    /**
     * Both buttons are reset to visible and then at most one is hidden. The blank field is only
     * ever shown here; hiding it is left to onPageSelected.
     */
    private void checkPageSelection(int currentItem) {
        lastView.setVisibility(View.VISIBLE);
        nextView.setVisibility(View.VISIBLE);

        if (currentItem <= 0) {
            lastView.setVisibility(View.GONE);
        } else if (currentItem >= pageSize - 1) {
            nextView.setVisibility(View.GONE);
        }

        if (currentItem == pageSize - 2) {
            blankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer restart is skipped when pageSize is 0, which happens when no paper was loaded.
     * timerTask creates a new task timer on each resume; onPause cancels the previous one, so two
     * never run together.
     */
    @Override
    protected void onResume() {
        if (paused) {
            paused = false;
            AudioPlayer.getInstance().resume();
        }
        // Restarts the elapsed-time timer that onPause cancelled, once the paper is loaded.
        if (timer == null && pageSize > 0) {
            startTimer();
        }
        timerTask();
        super.onResume();
    }

    /**
     * Elapsed time and page are stored together as "seconds_page", for example 125 seconds on page
     * 7 gives "125_7", which initLocalAnswer splits back apart. The task is synced last so it
     * reflects the time accumulated while visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
        saveLocalAnswer();

        userAnswerProgress = topicView.getCurrentItem();
        PreferenceUtil.putString(timeProgressKey, timeUsed + "_" + userAnswerProgress);
        saveBlankAnswer();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTaskPair != null) {
            // 同步新任务信息
            TaskManager.getInstance(this).updateTask(mTaskPair.second);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_voice:
                playAudio(topicView.getCurrentItem());
                MobclickAgent.onEvent(this, "AudioPlayBtn");
                break;
            case R.id.tv_last:
                showLastPage();
                break;
            case R.id.tv_next:
                showNextPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Leaving the blank page hides the keyboard and recounts progress, because the blank text may
     * have changed there. Audio for the newly selected page is started on every selection.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            lastView.setVisibility(View.GONE);
        } else if (position == pageSize - 1) {
            nextView.setVisibility(View.GONE);
        } else {
            lastView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
        }

        if (position == pageSize - 2) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            Utils.inputMethodToggle(this, blankView, false);
            updateTrainProgress();
            blankView.setVisibility(View.GONE);
        }
        playAudio(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Saved answers use the form "num&answer-num&answer-"; the trailing "-" leaves no empty piece
     * after split, and pieces without exactly one "&" are skipped. A "_tp" value is applied only
     * when it has exactly two parts, and Integer.parseInt throws if either part is not a number.
     * Without saved data the map is empty, time is 0 and the resume page is 0.
     */
    public void initLocalAnswer() {
        if (type == 0) {
            prefKey = "pref_cet4_answer_" + subjectItem.getId();
            sectionCPrefKey = "pref_cet4_answer_" + subjectItem.getId() + "_c";
            timeProgressKey = "pref_cet4_answer_" + subjectItem.getId() + "_tp";
        } else {
            prefKey = "pref_cet6_answer_" + subjectItem.getId();
            sectionCPrefKey = "pref_cet6_answer_" + subjectItem.getId() + "_c";
            timeProgressKey = "pref_cet6_answer_" + subjectItem.getId() + "_tp";
        }

        String answer = PreferenceUtil.getString(prefKey, null);
        String timeProgress = PreferenceUtil.getString(timeProgressKey, null);

        if (!TextUtils.isEmpty(timeProgress)) {
            String[] items = timeProgress.split("_");
            if (items.length == 2) {
                timeUsed = Integer.parseInt(items[0]);
                userAnswerProgress = Integer.parseInt(items[1]);
            }
        }

        Logcat.d(TAG, "answer : " + answer);
        userLocalAnswers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(answer)) {
            String[] items = answer.split("-");
            for (int i = 0; i < items.length; i++) {
                String[] splits = items[i].split("&");
                if (splits.length == 2) {
                    userLocalAnswers.put(splits[0], splits[1]);
                    if (i == items.length - 1) {
                        answerProgress = splits[0];
                    }
                }
            }
        }
    }

    /**
     * Maps a pager index onto the sections. With 8 A and 3 B conversations: 0 plays A's intro, 5
     * plays A conversation 5, 8 plays B's intro, 10 plays B conversation 2, 11 plays section C,
     * and 12 hides the voice button and quits the player. Index 0 of each section plays the
     * section intro instead of the conversation's own segment.
     */
    private void playAudio(int position) {
        int sectionASize = sectionAInfo.getConversation().size();
        int sectionBSize = sectionBInfo.getConversation().size();
        voiceView.setVisibility(View.VISIBLE);

        if (position < sectionASize) {
            ConversationItem conversationItem = sectionAInfo.getConversation().get(position);
            if (position == 0) {
                // 对话开始，播放对话说明
                playAudio(TYPE_SECTION_A, true, sectionAInfo.getAudioStart(), sectionAInfo.getAudioEnd());
            } else {
                playAudio(TYPE_SECTION_A, false, conversationItem.getAudioStart(), conversationItem.getAudioEnd());
            }
        } else if (position - sectionASize < sectionBSize) {
            int sectionBPosition = position - sectionASize;
            ConversationItem conversationItem = sectionBInfo.getConversation().get(sectionBPosition);
            if (sectionBPosition == 0) {
                // 短文开始，播放文章说明
                playAudio(TYPE_SECTION_B, true, sectionBInfo.getAudioStart(), sectionBInfo.getAudioEnd());
            } else {
                playAudio(TYPE_SECTION_B, false, conversationItem.getAudioStart(), conversationItem.getAudioEnd());
            }
        } else if (position - sectionASize == sectionBSize) {
            playAudio(TYPE_SECTION_C, false, sectionCInfo.getAudioStart(), sectionCInfo.getAudioEnd());
        } else {
            voiceView.setVisibility(View.GONE);
            AudioPlayer.getInstance().quit();
        }
    }

    /**
     * Waits 500 ms on a background thread before playing; the player calls happen in onPostExecute
     * on the UI thread. The segment bounds are set before playAudio starts the file for the level
     * and subject id. Each call replaces the stop listener. An intro (isFirstQuestion true) chains
     * into that section's conversation 0 when it stops; the chained call passes false, so the
     * chain happens only once.
     */
    private void playAudio(final int sectionType, final boolean isFirstQuestion, final float audioStart, final float audioEnd) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(500);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                AudioPlayer.getInstance().setStartTime(audioStart);
                AudioPlayer.getInstance().setEndTime(audioEnd);
                AudioPlayer.getInstance().playAudio(type == 0 ? Consts.CET4_FILE_PATH : Consts.CET6_FILE_PATH, subjectItem.getId(), true);
                AudioPlayer.getInstance().setMediaStopListener(new AudioPlayer.OnMediaStopListener() {
                    @Override
                    public void onMediaStop() {
                        if (isFirstQuestion) {
                            ConversationItem conversationItem;
                            if (sectionType == TYPE_SECTION_A) {
                                conversationItem = sectionAInfo.getConversation().get(0);
                            } else {
                                conversationItem = sectionBInfo.getConversation().get(0);
                            }

                            playAudio(sectionType, false, conversationItem.getAudioStart(), conversationItem.getAudioEnd());
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Writes nothing when the map is empty, which leaves any previously saved string in place. The
     * output uses the format initLocalAnswer parses, in HashMap iteration order, so the order of
     * pairs can differ from the order in which they were answered.
     */
    private void saveLocalAnswer() {
        if (userLocalAnswers.keySet().size() != 0) {
            StringBuilder answerBuilder = new StringBuilder();
            for (String key : userLocalAnswers.keySet()) {
                String value = userLocalAnswers.get(key);
                answerBuilder.append(key + "&" + value + "-");
            }
            Logcat.d(TAG, "saveAnswer : " + answerBuilder.toString());
            PreferenceUtil.putString(prefKey, answerBuilder.toString());
        }
    }

    /**
     * Answering the same question number again overwrites the earlier answer, so the count stays
     * the same.
     */
    public void addUserLocalAnswer(String questionNum, String answer) {
        userLocalAnswers.put(questionNum, answer);
        updateTrainProgress();
    }

    /**
     * Returns the live map, so callers see and can change the state that saveLocalAnswer persists.
     */
    public Map<String, String> getUserLocalAnswers() {
        return userLocalAnswers;
    }

    /**
     * Sets null when no blank answer was saved for this paper.
     */
    private void setBlankAnswer() {
        blankView.setText(PreferenceUtil.getString(sectionCPrefKey, null));
    }

    private void saveBlankAnswer() {
        String blankAnswer = blankView.getText().toString();
        PreferenceUtil.putString(sectionCPrefKey, blankAnswer);
    }

    /**
     * Finishes this screen after starting analysis; onPause still runs and saves the answers
     * first.
     */
    public void startAnalysisActivity() {
        IntentManager.startAnalysisActivity(this, subjectItem.getTitle(), subjectItem.getId(), type);
        finish();
    }

    /**
     * The back key opens this dialog instead of leaving. Only the exit button finishes the
     * activity; it also stops audio and the elapsed timer. The close icon and the cancel button
     * just dismiss, and only the close icon logs an event. Every event carries the level, the
     * subject id and the current page.
     */
    private void showExitDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView closeView = (ImageView) v.findViewById(R.id.im_close);
        Button exitButton = (Button) v.findViewById(R.id.btn_exit);
        Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);

        final Dialog exitDialog = new Dialog(this, R.style.DialogLoadingTheme);
        exitDialog.setCancelable(true);
        exitDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        exitDialog.show();

        final Map<String, String> statMap = new HashMap<String, String>();
        statMap.put("type", type == 0 ? "cet4" : "cet6");
        statMap.put("item", subjectItem.getId());
        statMap.put("page", String.valueOf(topicView.getCurrentItem()));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                MobclickAgent.onEvent(TrainActivity.this, "ExitCancelBtn", statMap);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTaskPair != null) {
                    TaskManager.getInstance(TrainActivity.this).doTaskClickEvent(mTaskPair.second, "close");
                }
                MobclickAgent.onEvent(TrainActivity.this, "ExitConfirmBtn", statMap);
                AudioPlayer.getInstance().quit();
                cancelTimer();
                exitDialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        MobclickAgent.onEvent(this, "ExitBtn", statMap);
    }

    /**
     * Pauses only audio that is playing and records that with paused, so onResume knows whether to
     * resume.
     */
    @Override
    protected void onStop() {
        if (AudioPlayer.getInstance().isPlaying()) {
            paused = true;
            AudioPlayer.getInstance().pause();
        }
        super.onStop();
    }

    /**
     * Runs on the Timer's thread and posts the work to the UI thread, so timeUsed and the time
     * label are only changed on the main thread.
     */
    private class TrainTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeUsed++;
                    answerTimeView.setText(String.format(getString(R.string.train_time), Utils.getFormatTime(timeUsed)));
                }
            });
        }
    }


    /**
     * Requests a time-type task; the result may be null, which disables timerTask and the sync in
     * onPause.
     */
    private void initTaskView() {
        mTaskPair = TaskManager.getInstance(this).initTaskProgress(this, TaskConsts.TaskType.TIME);
    }

    /**
     * Does nothing when there is no task or it is already finished. Otherwise it ticks every
     * second after a one-second delay, cancels itself once the task reports finished, and runs
     * each progress update on the UI thread.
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
                    this.cancel();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.getInstance(TrainActivity.this).updateTimeTaskProgress(mTaskPair);
                    }
                });
            }
        }, 1000, 1000);
    }
}

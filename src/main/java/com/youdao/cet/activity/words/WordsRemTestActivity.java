/*
 * Runs a vocabulary self-test that shows one word at a time. The user taps remember or forget to
 * reveal the phonetic, translation and memory tips. The intent picks one of two modes. Single-item
 * mode opens with the answer already shown, and its button just closes. List mode steps through
 * the words with a slide-out/slide-in animation, counts remembered words in learn_count and saves
 * all word states to the database at the end or on back. A Handler auto-advances shortly after a
 * remember tap, currentIndex survives recreation through the saved Bundle, and a task-progress
 * pair is advanced on each remember and pushed on pause.
 */
package com.youdao.cet.activity.words;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.animation.YDAnimation;
import com.nineoldandroids.animation.Animator;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.words.WordsRemListAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.constant.IntentConsts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ViewTaskProgressBinding;
import com.youdao.cet.db.DBCetUtils;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.model.words.WordItem;
import com.youdao.cet.model.words.WordTransItem;
import com.youdao.cet.model.words.WordsJson;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.ExpandableHeightListView;
import com.youdao.cet.view.anim.RollInLeftAnimator;
import com.youdao.cet.view.anim.RolloutRightAnimator;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.PreferenceUtil;
import com.youdao.tools.Toaster;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.HashMap;

public class WordsRemTestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WordsRemTestActivity.class.getSimpleName();
    @ViewId(R.id.toolbar)
    private Toolbar toolbar; //title
    @ViewId(R.id.tv_words_test_word)
    private TextView wordTv;
    @ViewId(R.id.word_group)
    private View wordGroupView;
    @ViewId(R.id.layout_words_test_tabs)
    private LinearLayout tabsLayout;
    @ViewId(R.id.tv_words_test_remember_tab)
    private TextView rememberTv;
    @ViewId(R.id.tv_words_test_no_remember_tab)
    private TextView noRememberTv;
    @ViewId(R.id.layout_words_translation_remembers)
    private LinearLayout phoneticRemembersLayout;
    @ViewId(R.id.iv_words_phonetic)
    private ImageView phoneticIv;
    @ViewId(R.id.tv_words_phonetic)
    private TextView phoneticTv;
    @ViewId(R.id.tv_words_translation)
    private TextView translationTv;
    @ViewId(R.id.lv_words_remembers)
    private ExpandableHeightListView wordsRemLv;
    @ViewId(R.id.rem_word_from)
    private TextView remWordFromTv;
    @ViewId(R.id.layout_next)
    private LinearLayout nextLayout;
    @ViewId(R.id.tv_words_test_next)
    private TextView nextTv;
    private WordsRemListAdapter adapter;
    private WordItem wordCurrent;
    private ArrayList<WordItem> wordsItems; //传递过来的WordItem集合
    private WordItem wordItem; //传递过来的WordItem对象
    private int type; //显示模式, ITEM或者LIST
    /**
     * Message code the handler uses for the delayed auto-advance to the next word.
     */
    private static final int NEXT_PAGE = 408;
    private Context mContext;
    private Pair<ViewTaskProgressBinding, NewTaskInfo> mTaskPair;
    /**
     * Position of wordCurrent inside wordsItems in list mode; it is saved in onSaveInstanceState
     * and restored in initControls.
     */
    private int currentIndex = 0;
    private static final String CURRENT_INDEX = "currentIndex";
    private static final long ANIMATION_DURATION = 300;
    private boolean onPlayingAnimation = false; //动画中的标记, 防止重复点击
    private static final long NEXT_DELAY_TIME = 600;
    private boolean closeFlag = false; //点击关闭按钮标记, 第一次单击切换按钮标签，第二次保存数据并退出
    /**
     * Created on the thread that constructs the activity, so NEXT_PAGE runs next() on the UI
     * thread; next() removes pending NEXT_PAGE messages, so a manual tap and the timer do not both
     * advance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEXT_PAGE:
                    // The WordsLearnNext event is logged only for auto-advances outside
                    // single-item mode.
                    if (type != IntentConsts.REM_WORDS_LIST_TYPE_ITEM) {
                        MobclickAgent.onEvent(mContext, "WordsLearnNext");
                    }
                    next();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_words_rem_test;
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        // A missing mode extra falls back to single-item mode, which reads one WordItem instead of
        // a list.
        type = intent.getIntExtra(IntentConsts.REM_WORDS_LIST_TYPE_INT, IntentConsts.REM_WORDS_LIST_TYPE_ITEM);
        if (type == IntentConsts.REM_WORDS_LIST_TYPE_ITEM) {
            wordItem = (WordItem) intent.getSerializableExtra(IntentConsts.REM_WORDS_ITEM);
        } else {
            wordsItems = (ArrayList<WordItem>) intent.getSerializableExtra(IntentConsts.REM_WORDS_LIST);
        }
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // A restored index past the end of the list is reset to 0; for example, a saved 5 with a
        // 3-word list starts again at word 0. The clamp is skipped when no list was read.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(CURRENT_INDEX);
            if (wordsItems != null && currentIndex >= wordsItems.size()) {
                currentIndex = 0;
            }
        }
        mContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new WordsRemListAdapter(this);
        wordsRemLv.setAdapter(adapter);
        // A stored value of 1 formats the source label with 6; any other value, including the
        // default 0, uses 4.
        int pref_CetChose = PreferenceUtil.getInt("pref_cet_chose", 0);
        if (pref_CetChose == 1) {
            remWordFromTv.setText(String.format(getString(R.string.rem_words_from), 6));
        } else {
            remWordFromTv.setText(String.format(getString(R.string.rem_words_from), 4));
        }
        // Single-item mode shows the answer at once and labels the button as close, so one tap
        // goes through next() to onBackClick().
        if (type == IntentConsts.REM_WORDS_LIST_TYPE_ITEM) {
            wordCurrent = wordItem;
            updateWordViews();
            nextTv.setText(getString(R.string.words_close));
            noRememberTabClick(); //点击不记得按钮, 显示正确答案
        } else if (type == IntentConsts.REM_WORDS_LIST_TYPE_LIST) {
            // An empty list leaves wordCurrent null and the word views unfilled.
            if (wordsItems.size() > 0) {
                wordCurrent = wordsItems.get(currentIndex);
                updateWordViews();
            }
        }
        //任务
        initTaskView();
    }

    /**
     * Needs a non-null wordCurrent; the word text is set directly and the rest comes from its
     * stored JSON.
     */
    private void updateWordViews() {
        wordTv.setText(wordCurrent.getWord());
        parseJson(wordCurrent);
    }

    @Override
    protected void setListeners() {
        rememberTv.setOnClickListener(this);
        noRememberTv.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        phoneticIv.setOnClickListener(this);
    }

    /**
     * If the item or its parsed JSON is null, the phonetic, translation and memory-tip views keep
     * whatever they showed before.
     */
    private void parseJson(WordItem wordItem) {
        if (wordItem != null) {
            WordsJson wordsJson = YJson.getObj(wordItem.getJson(), WordsJson.class);
            if (wordsJson != null) {
                phoneticTv.setText(wordsJson.getPhonetic());
                translationTv.setText(parseTranslation(wordsJson.getTranslation()));
                adapter.setRemItems(wordsJson.getRemember());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Joins all translation fragments with no separator, so "n. a" and "v. b" become "n. av. b"; a
     * null list gives null.
     */
    private String parseTranslation(ArrayList<WordTransItem> items) {
        if (items == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (WordTransItem item : items) {
            builder.append(item.getTran());
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_words_test_next:
                // Taps during the slide animation are ignored so the index cannot advance twice
                // mid-transition.
                if (!onPlayingAnimation) {
                    next();
                }
                break;
            case R.id.iv_words_phonetic:
                try {
                    MobclickAgent.onEvent(mContext, "WordsLearnPron");
                    // Without a network the break leaves the switch, so no audio request is made.
                    if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                        Toaster.showMsg(mContext, getString(R.string.network_unavailable));
                        break;
                    }
                    // The audio URL is the sound base plus the raw word plus common request info;
                    // any exception here, including a null current word, shows the missing-audio
                    // toast instead.
                    AudioPlayer.getInstance().playAudioUrl(HttpConsts.SOUND_US_A + wordCurrent.getWord() + Env.agent().getCommonInfo());
                } catch (Exception e) {
                    Toaster.showMsg(mContext, getString(R.string.cannot_find_audio_source));
                    e.printStackTrace();
                }
                break;
            case R.id.tv_words_test_remember_tab:
                rememberTabClick();
                break;
            case R.id.tv_words_test_no_remember_tab:
                noRememberTabClick();
                break;
            default:
                break;
        }
    }

    /**
     * Remember reveals the answer, increments the word's learn_count and writes it back at
     * currentIndex so the list saved later carries the new count. It then schedules an automatic
     * next() after NEXT_DELAY_TIME and advances task progress.
     */
    private void rememberTabClick() {
        MobclickAgent.onEvent(mContext, "WordsLearnRemb");
        //点击记得，隐藏记得和忘记按钮，显示下一个按钮；点击忘记的时候，显示正确答案
        tabsLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.VISIBLE);
        phoneticRemembersLayout.setVisibility(View.VISIBLE);
        wordCurrent.setLearn_count(wordCurrent.getLearn_count() + 1);
        wordsItems.set(currentIndex, wordCurrent);
        handler.sendEmptyMessageDelayed(NEXT_PAGE, NEXT_DELAY_TIME);
        updateTask();
    }

    /**
     * Forget only reveals the answer; it neither counts the word nor schedules auto-advance, so
     * the user must press next.
     */
    private void noRememberTabClick() {
        MobclickAgent.onEvent(mContext, "WordsLearnForget");
        tabsLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.VISIBLE);
        phoneticRemembersLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the question state for a new word and sets the button back to the next label,
     * undoing the close label.
     */
    private void reset() {
        nextLayout.setVisibility(View.GONE);
        phoneticRemembersLayout.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);
        nextTv.setText(getString(R.string.words_next));
    }

    /**
     * At the last index of a list, the first call only relabels the button as close and sets
     * closeFlag. The second call saves word states, opens the word list page and finishes. For a
     * 3-word list, calls move 0→1→2, then flip to close, then exit.
     */
    private void next() {
        handler.removeMessages(NEXT_PAGE);
        if (type == IntentConsts.REM_WORDS_LIST_TYPE_ITEM) {
            MobclickAgent.onEvent(mContext, "WordsListEntryClose");
            onBackClick();
        } else {
            if (currentIndex == wordsItems.size() - 1) {
                if (closeFlag) {
                    DBCetUtils.updateWordsStates(mContext, wordsItems); //保存数据
                    IntentManager.startWordsRemListActivity(mContext, 1, DBCetUtils.getMinTimes(mContext)); //跳回单词记忆列表页
                    closeFlag = false;
                    finish();
                } else {
                    nextTv.setText(R.string.words_close); //如果切换到最后一个, 切换下一个的标签替换为关闭
                    closeFlag = true;
                }
                return;
            }
            // The index moves before the animation starts, so a second tap is blocked by
            // onPlayingAnimation rather than by the index.
            currentIndex++;
            if (wordsItems != null && currentIndex < wordsItems.size()) {
                wordCurrent = wordsItems.get(currentIndex);
            }
            YDAnimation.builder(RolloutRightAnimator.class).addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The flag is raised at the start of the roll-out and cleared only at the end
                    // of the roll-in, covering both 300 ms animations.
                    onPlayingAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Content is swapped while the word group is off screen, between the two
                    // animations.
                    reset();
                    if (wordsItems != null && currentIndex < wordsItems.size()) {
                        updateWordViews();
                    }
                    YDAnimation.builder(RollInLeftAnimator.class).addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onPlayingAnimation = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).duration(ANIMATION_DURATION).playOn(wordGroupView);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).duration(ANIMATION_DURATION).playOn(wordGroupView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initControls resume the list at the same word after the activity is recreated.
        outState.putInt(CURRENT_INDEX, currentIndex);
    }

    @Override
    public void onBackPressed() {
        //用户在任何页面都可以通过back key关闭，需要在回退操作之前加埋点
        if (type == IntentConsts.REM_WORDS_LIST_TYPE_ITEM) {
            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("page", "Entry");
            MobclickAgent.onEvent(mContext, "WordsQuitClick", hashMap);
        } else {
            // In list mode every back press saves all word states, so learn counts from a partly
            // finished list are kept.
            DBCetUtils.updateWordsStates(mContext, wordsItems);
            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("page", "Learn");
            MobclickAgent.onEvent(mContext, "WordsQuitClick", hashMap);
        }
        if (mTaskPair != null) {
            // Reports a close event for the current task when one was set up.
            TaskManager.getInstance(this).doTaskClickEvent(mTaskPair.second, "close");
        }
        super.onBackPressed();
    }

    /**
     * Sets result 1280 only in list mode, then goes through the same analytics and saving as a
     * hardware back press.
     */
    private void onBackClick() {
        if (type == IntentConsts.REM_WORDS_LIST_TYPE_LIST) {
            setResult(1280);
        }
        onBackPressed();
    }

    private void initTaskView() {
        // The pair may be null; onPause and onBackPressed check for that before using it.
        mTaskPair = TaskManager.getInstance(this).initTaskProgress(this, TaskConsts.TaskType.NUM);
    }

    private void updateTask() {
        // Called once per remember tap, so task progress counts remembered words.
        TaskManager.getInstance(this).updateNumTaskProgress(mTaskPair);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pushes the task state each time the activity leaves the foreground.
        if (mTaskPair != null) {
            TaskManager.getInstance(this).updateTask(mTaskPair.second);
        }
    }
}

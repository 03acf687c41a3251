/*
 * Entry screen for word memorising. On each resume it rebuilds a WordsHomeModel from the database
 * and preferences, redraws the counters and the animated progress ring, and logs two analytics
 * events. setModel works out the daily streak from two stored preference values and records the
 * calendar-day gap in daysBetween. onClick reads that gap later to decide whether starting a
 * session extends the streak. Both buttons open WordsRemListActivity, one in memorise mode and one
 * in full-list mode, passing the model's min count.
 */
package com.youdao.cet.activity.words;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.db.DBCetUtils;
import com.youdao.cet.model.words.WordsHomeModel;
import com.youdao.cet.view.CircleProgressBar;
import com.youdao.tools.DateUtils;
import com.youdao.tools.PreferenceUtil;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * @description 记忆功能的入口Activity
 * @paragraph : 控制前台页面样式，按钮初始化功能
 */
public class WordsRemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt from scratch in every onResume, so counts changed by other screens show when the
     * user returns.
     */
    private WordsHomeModel wordsHomeModel;

    @ViewId(R.id.pb_rem_progress)
    private CircleProgressBar progressBar;

    @ViewId(R.id.tv_word_rem)
    private TextView wordRemTv;

    @ViewId(R.id.tv_word_total)
    private TextView wordTotalTv;

    @ViewId(R.id.tv_round_count)
    private TextView roundCountTv;

    @ViewId(R.id.tv_days_count)
    private TextView daysCountTv;

    @ViewId(R.id.tv_rem_words)
    private Button remWordsTv;

    @ViewId(R.id.tv_list_words)
    private Button listWordsTv;

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    private Context mContext;

    private Activity mActivity;

    /**
     * Calendar-day gap between the stored last-study date and today; setModel writes it and
     * onClick reads it. It changes only when the stored streak and timestamp are both non-zero,
     * and otherwise keeps its last value (0 at first).
     */
    private int daysBetween = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_words_rem;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
    }

    /**
     * @description 赋值操作,主要是数据模型数据的填充
     * @paragraph : 包括统计数据，wordsTotalNum词书中单词总数，dayCount连续天数，minCount循环起始未背单词数，
     * maxCount循环结束未背单词数，learned已背单词数目
     */
    private void setModel() {
        wordsHomeModel = new WordsHomeModel();
        // CountTimes is given the new model before any count is read, so the min and max counts
        // checked below come from this call.
        DBCetUtils.CountTimes(mContext, wordsHomeModel);
        wordsHomeModel.setWordsTotalNum((int) DBCetUtils.getTotalNum(mContext));

        long lastLearnedDate = PreferenceUtil.getLong("last_learned_stamp", 0);
        int lastDaysCount = PreferenceUtil.getInt("last_learned_continue_days", 0);
        //判断时间为零的。
        if (lastDaysCount == 0 || lastLearnedDate == 0) {
            wordsHomeModel.setDayCount(0);
        } else {
            if (lastDaysCount > 0) {
                DateTime last = new DateTime(lastLearnedDate);
                DateTime now = new DateTime();
                // Joda counts calendar days between the two local dates. A gap from 9:00 two
                // days ago to 8:00 now is 2 days, which breaks the streak.
                Days days = Days.daysBetween(last.toLocalDate(), now.toLocalDate());
                daysBetween = days.getDays();
                // A gap of 0 (same day) or 1 (yesterday) keeps the stored streak; a gap of 2 or
                // more shows 0. For example, a stamp from yesterday with 3 stored days displays 3.
                if (daysBetween > 1) {
                    wordsHomeModel.setDayCount(0);
                } else {
                    wordsHomeModel.setDayCount(lastDaysCount);
                }
            }
        }
        // When the min and max counts are equal, the learned count is queried with max + 1;
        // otherwise it is queried with max.
        if (wordsHomeModel.getMinCount() == wordsHomeModel.getMaxCount()) {
            wordsHomeModel.setLearned(DBCetUtils.getLearnedCount(mContext, (wordsHomeModel.getMaxCount() + 1)));
        } else {
            wordsHomeModel.setLearned(DBCetUtils.getLearnedCount(mContext, wordsHomeModel.getMaxCount()));
        }
    }

    //Menu Bar 设置

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private void initViews() {
        initToolBar();
        // The round is shown one-based: a min count of 0 displays as 1.
        roundCountTv.setText(String.valueOf(wordsHomeModel.getMinCount() + 1));
        daysCountTv.setText(String.valueOf(wordsHomeModel.getDayCount()));

        progressBar.setmProgressColor(getResources().getColor(R.color.bg_green));
        progressBar.setmProgressBgColor(getResources().getColor(R.color.progress_bg));
        // The ring's maximum is the book's total word count, so the learned count fills it in
        // proportion.
        progressBar.setMaxProgress(wordsHomeModel.getWordsTotalNum());

        wordRemTv.setText(String.valueOf(wordsHomeModel.getLearned()));
        wordTotalTv.setText("/" + String.valueOf(wordsHomeModel.getWordsTotalNum()));

        // ObjectAnimator finds setProgress on the bar by reflection from the "progress" name and
        // animates from 1 up to the learned count over 1.5 s, slowing down near the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 1, wordsHomeModel.getLearned());
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    private void initToolBar() {
        // Runs on every resume, so the toolbar and its CET-4 or CET-6 title are set up again each
        // time.
        setSupportActionBar(toolbar);
        if (DBCetUtils.isCet4()) {
            getSupportActionBar().setTitle("四级核心词汇");
        } else {
            getSupportActionBar().setTitle("六级核心词汇");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setModel must run before initViews and the analytics below, because all of them read the
        // new model.
        setModel();
        initViews();
        //友盟统计相关代码。
        HashMap<String, String> analyticsParams = new HashMap<>();
        // A new map is made for each event so the second event does not carry the first one's
        // value.
        analyticsParams.put("count", String.valueOf(wordsHomeModel.getMaxCount() + 1));
        MobclickAgent.onEvent(mContext, "WordsNumber", analyticsParams);

        analyticsParams = new HashMap<>();
        analyticsParams.put("count", String.valueOf(wordsHomeModel.getDayCount()));
        MobclickAgent.onEvent(mContext, "WordsDays", analyticsParams);
    }

    @Override
    protected void setListeners() {
        remWordsTv.setOnClickListener(this);
        listWordsTv.setOnClickListener(this);
    }

    /**
     * @description 回退按钮
     * @paragraph : 友盟记录相关方法实现
     */
    @Override
    public void onBackPressed() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("page", "Words");
        MobclickAgent.onEvent(mContext, "WordsQuitClick", hashMap);
        super.onBackPressed();
    }

    /**
     * @description 点击事件
     * @paragraph : 包括跳转功能、友盟记录、连续天数记录
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rem_words:

                //友盟相关的统计实现
                HashMap<String, String> hashMap1 = new HashMap<>();
                hashMap1.put("number", String.valueOf(wordsHomeModel.getMinCount() + 1));
                hashMap1.put("days", String.valueOf(wordsHomeModel.getDayCount()));
                MobclickAgent.onEvent(mContext, "WordsLearnBtn", hashMap1);

                // The streak grows only when the last study day was yesterday (gap 1) or the shown
                // streak is 0. With a gap of 1 and 3 days it stores 4 and today's stamp. After a
                // gap of 2 or more it stores 1. On the same day nothing is written, so the streak
                // and stamp keep their values.
                if (daysBetween == 1 || wordsHomeModel.getDayCount() == 0) {
                    PreferenceUtil.putInt("last_learned_continue_days", (wordsHomeModel.getDayCount() + 1));
                    PreferenceUtil.putLong("last_learned_stamp", DateUtils.getNowTimestamp());
                }
                // The memorise list gets the model's min count as its third argument, the same
                // value the full list gets below.
                IntentManager.startWordsRemListActivity(mContext, WordsRemListActivity.REM_WORDS_LIST, wordsHomeModel.getMinCount());
                break;
            case R.id.tv_list_words:

                //友盟相关的统计实现
                HashMap<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("number", String.valueOf(wordsHomeModel.getMinCount() + 1));
                hashMap2.put("days", String.valueOf(wordsHomeModel.getDayCount()));
                MobclickAgent.onEvent(mContext, "WordsListBtn", hashMap2);

                IntentManager.startWordsRemListActivity(mActivity, WordsRemListActivity.ALL_WORDS_LIST, wordsHomeModel.getMinCount());

                break;
        }
    }

}

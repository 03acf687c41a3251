/*
 * Lists words either as the whole word book or as a short memorise batch, based on the type extra
 * read from the intent. initData sets the title and shows or hides the hint and button, then loads
 * the words from the database on a thread-pool AsyncTask under a loading dialog. The list is
 * handed to a WordsListAdapter only if the screen has not been destroyed in the meantime. In
 * memorise mode the go button closes this screen and opens the test for the whole batch. Tapping a
 * row opens the test for that single word.
 */
package com.youdao.cet.activity.words;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.words.WordsListAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.IntentConsts;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.db.DBCetUtils;
import com.youdao.cet.model.words.WordItem;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 记忆单词的列表页
 */
public class WordsRemListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewId(R.id.lv_words)
    private StickyListHeadersListView listView;

    @ViewId(R.id.btn_go_rem)
    private TextView goRemBtn;

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.rem_hint)
    private View remHintTv;

    /**
     * Holds ALL_WORDS_LIST or REM_WORDS_LIST; any missing extra defaults to 0, the full list.
     * setListeners, initData and onBackPressed all branch on it, so it must be read from the
     * intent before they run.
     */
    private int type = 0;

    public static final int ALL_WORDS_LIST = 0;
    public static final int REM_WORDS_LIST = 1;

    /**
     * Batch size passed to the database when building the memorise list.
     */
    public static final long REM_WORD_LIMIT = 10;

    private WordsListAdapter adapter;

    /*wordList是加载数据*/
    private ArrayList<WordItem> wordList;

    private Context mContext;

    private int learnedCount = 0;

    /**
     * Set in onDestroy so that a load finishing after the screen closes builds no adapter.
     */
    private boolean mDestroyed = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_words_rem_list;
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        type = intent.getIntExtra(IntentConsts.REM_LIST_TYPE_INT, 0);
        learnedCount = intent.getIntExtra(IntentConsts.REM_LEARNED_COUNT_INT, 0);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initData();
    }
    /*加载数据，包括加载到适配器中进行的操作*/

    private void initData() {
        listView.setOnItemClickListener(this);
        if (type == ALL_WORDS_LIST) {
            getSupportActionBar().setTitle(R.string.words_list);
            remHintTv.setVisibility(View.GONE);
            goRemBtn.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle(R.string.rem_words);
            remHintTv.setVisibility(View.VISIBLE);
            goRemBtn.setVisibility(View.VISIBLE);
        }

        onShowLoadingDialog();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (type == ALL_WORDS_LIST) {
                    wordList = DBCetUtils.getAllWords(mContext);
                    addAndSort(wordList);
                } else {
                    // In memorise mode the database selects up to REM_WORD_LIMIT words using
                    // learnedCount from the intent.
                    wordList = DBCetUtils.selectRandomTen(mContext, REM_WORD_LIMIT, learnedCount);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The dialog is dismissed before the destroyed check, so it is closed even when
                // the result is thrown away.
                onDismissLoadingDialog();
                if (mContext != null && !mDestroyed) {
                    adapter = new WordsListAdapter(mContext, wordList, type == ALL_WORDS_LIST);
                    listView.setAdapter(adapter);
                    // The adapter also serves as the list's scroll listener, so it sees scroll
                    // events for the rows it supplies.
                    listView.setOnScrollListener(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*按照字母进行排序，实现对数据的加载*/
    private void addAndSort(ArrayList<WordItem> words) {
        //todo 是按照明天的单词  还是刚学的 后四个单词，
        //四级排序会出错
        if (type == REM_WORDS_LIST) {
            // String.compareTo orders by UTF-16 code units, so capitalised words sort before all
            // lower-case ones.
            Collections.sort(words, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem lhs, WordItem rhs) {
                    return lhs.getWord().compareTo(rhs.getWord());
                }
            });
        }
    }

    /*为每个控件设置的增加监听*/
    @Override
    protected void setListeners() {
        if (type == REM_WORDS_LIST) {
            goRemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen finishes before the test starts, and request code 1282 is the
                    // one onActivityResult also watches for.
                    finish();
                    MobclickAgent.onEvent(mContext, "WordsLearnCheck");
                    IntentManager.startWordsRemTestActivityForResult(WordsRemListActivity.this, wordList, 1282);
                }
            });
        }
    }

    /*对回退按钮的监听和统计*/
    @Override
    public void onBackPressed() {
        if (type == REM_WORDS_LIST) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("page", "Check");
            MobclickAgent.onEvent(mContext, "WordsQuitClick", hashMap);
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("page", "List");
            MobclickAgent.onEvent(mContext, "WordsQuitClick", hashMap);
        }
        super.onBackPressed();
    }

    /*阉割掉后台服务*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (adapter != null) {
            // Releases the adapter's own resources through quit; adapter is null if the load had
            // not finished.
            adapter.quit();
        }
    }

    /*对列表的点击监听处理，页面跳转和友盟的统计*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(mContext, "WordsListEntry");
        // position indexes wordList directly, so rows must match list order one to one.
        IntentManager.startWordsRemTestActivity(this, wordList.get(position));
    }

    /*对返回值的处理，若请求码为1282，结束当前的activity*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 1282 finishes this screen, whatever the result code.
        if (requestCode == 1282) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTaskView();
    }

    private void initTaskView() {
        // Refreshes the NUM task's progress each time the screen returns to the front.
        TaskManager.getInstance(this).initTaskProgress(this, TaskConsts.TaskType.NUM);
    }

}

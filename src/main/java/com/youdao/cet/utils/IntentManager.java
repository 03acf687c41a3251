/*
 * Static helpers that build explicit intents for the word-memory screens and start them. The list
 * screen receives a list type and a learned count. The test screen receives either one WordItem or
 * a list of them, plus a mode flag that tells it which extra to read.
 */
package com.youdao.cet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.youdao.cet.activity.words.WordsRemListActivity;
import com.youdao.cet.activity.words.WordsRemTestActivity;
import com.youdao.cet.common.constant.IntentConsts;
import com.youdao.cet.model.words.WordItem;

import java.util.ArrayList;

public class IntentManager {
	
	/**
	 * 启动单词列表界面
	 * 
	 * @param activity
	 * @param type 列表类型
	 * @param learnedCount 已学习单词条数
	 */
	public static void startWordsRemListActivity(Context activity, int type, int learnedCount) {
		Intent intent = new Intent();
		intent.setClass(activity, WordsRemListActivity.class);
		intent.putExtra(IntentConsts.REM_LIST_TYPE_INT, type);
		intent.putExtra(IntentConsts.REM_LEARNED_COUNT_INT, learnedCount);
		// Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity Context starts an activity;
		// it is not set here, so callers should pass an Activity.
		activity.startActivity(intent);
	}
	
	/**
	 *  启动单词测试界面（单个单词）
	 * 
	 * @param activity
	 * @param wordItem
	 */
	public static void startWordsRemTestActivity(Context activity, WordItem wordItem) {
		Intent intent = new Intent();
		intent.setClass(activity, WordsRemTestActivity.class);
		intent.putExtra(IntentConsts.REM_WORDS_ITEM, wordItem);
		// The ITEM mode flag pairs with the single REM_WORDS_ITEM extra, while the list launcher
		// below sends LIST with REM_WORDS_LIST; the test screen depends on the flag matching the
		// extra that was sent.
		intent.putExtra(IntentConsts.REM_WORDS_LIST_TYPE_INT, IntentConsts.REM_WORDS_LIST_TYPE_ITEM);
		activity.startActivity(intent);
	}

    /**
     * 开始单词列表测试，结果通过 onActivityResult 返回
     *
     * @param activity
     * @param wordsRememberItems
     * @param request_code
     */
    public static void startWordsRemTestActivityForResult(Activity activity,
			ArrayList<WordItem> wordsRememberItems, int request_code) {
		Intent intent = new Intent();
		intent.setClass(activity, WordsRemTestActivity.class);
		intent.putExtra(IntentConsts.REM_WORDS_LIST_TYPE_INT, IntentConsts.REM_WORDS_LIST_TYPE_LIST);
		intent.putExtra(IntentConsts.REM_WORDS_LIST, wordsRememberItems);
		// This needs a real Activity rather than a Context, since only an Activity can receive the
		// result; it arrives in that activity's onActivityResult with the same request_code.
		activity.startActivityForResult(intent, request_code);
	}
}

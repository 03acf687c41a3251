/*
 * Defines the intent extra keys that the words screens exchange, plus the two values, 0 and 1,
 * that the words-list type extra can carry.
 */
package com.youdao.cet.common.constant;

/**
 * Extra keys and values shared by the words screens.
 */
public class IntentConsts {
    public static final String REM_LIST_TYPE_INT = "rem_list_type";
    public static final String REM_LEARNED_COUNT_INT = "rem_learned_count";

    public static final String REM_WORDS_ITEM = "rem_words_item";
    public static final String REM_WORDS_LIST = "rem_words_list";
    public static final String REM_WORDS_LIST_TYPE_INT = "rem_words_list_type";
    public static final int REM_WORDS_LIST_TYPE_ITEM = 0;
    public static final int REM_WORDS_LIST_TYPE_LIST = 1;
}

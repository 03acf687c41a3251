package com.youdao.cet.model.words;

import java.util.ArrayList;

/**
 * The json column of a word: its phonetic, translations and memory tips.
 */
public class WordsJson {

    private String phonetic;
    private ArrayList<WordTransItem> translation;
    private ArrayList<WordsRememberItem> remember;

    public String getPhonetic() {
        return phonetic;
    }

    public ArrayList<WordTransItem> getTranslation() {
        return translation;
    }

    public ArrayList<WordsRememberItem> getRemember() {
        return remember;
    }
}

package com.youdao.cet.model.words;

/**
 * One translation of a word, with its part of speech, e.g. "v. 放弃".
 */
public class WordTransItem {

    private String tran;

    public String getTran() {
        return tran;
    }
}

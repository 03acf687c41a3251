package com.youdao.cet.model;

/**
 * Days left until the next CET exam, as the home feed sends it.
 */
public class CETDateInfo {

    private int remain;

    public int getRemain() {
        return remain;
    }
}

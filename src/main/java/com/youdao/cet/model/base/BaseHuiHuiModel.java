package com.youdao.cet.model.base;

/**
 * Common part of the speaking service's answers: succ tells whether the request was done.
 */
public class BaseHuiHuiModel {

    private boolean succ;

    public boolean isSucc() {
        return succ;
    }
}

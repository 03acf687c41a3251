package com.youdao.cet.model.task;

/**
 * Whether the day's tasks were all finished on date.
 */
public class SignInfo {

    private String date;
    private boolean finished;

    public String getDate() {
        return date;
    }

    public boolean isFinished() {
        return finished;
    }
}

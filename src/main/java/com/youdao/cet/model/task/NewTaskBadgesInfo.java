package com.youdao.cet.model.task;

import java.util.List;

/**
 * The user's study record: err 0 means success, time is the server time (ms); the totals are
 * words read, minutes of listening (auditionTime for past papers, newAuditionTime for the new
 * listening) and pages read.
 */
public class NewTaskBadgesInfo {

    private int err;
    private long time;
    private int consecutiveDays;
    private List<BadgeImageInfo> badges;
    private List<SignInfo> signs;
    private int wordNum;
    private int auditionTime;
    private int newAuditionTime;
    private int readNum;

    public int getErr() {
        return err;
    }

    public long getTime() {
        return time;
    }

    public int getConsecutiveDays() {
        return consecutiveDays;
    }

    public void setConsecutiveDays(int consecutiveDays) {
        this.consecutiveDays = consecutiveDays;
    }

    public List<BadgeImageInfo> getBadges() {
        return badges;
    }

    public List<SignInfo> getSigns() {
        return signs;
    }

    public int getWordNum() {
        return wordNum;
    }

    public int getAuditionTime() {
        return auditionTime;
    }

    public int getNewAuditionTime() {
        return newAuditionTime;
    }

    public int getReadNum() {
        return readNum;
    }
}

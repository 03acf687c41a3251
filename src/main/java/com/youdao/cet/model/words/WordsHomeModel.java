package com.youdao.cet.model.words;

/**
 * The word screen's figures: lowest and highest learn_count, the level's word count, days learned
 * in a row and words learned in the current round.
 */
public class WordsHomeModel {

    private int minCount;
    private int maxCount;
    private int wordsTotalNum;
    private int dayCount;
    private int learned;

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getWordsTotalNum() {
        return wordsTotalNum;
    }

    public void setWordsTotalNum(int wordsTotalNum) {
        this.wordsTotalNum = wordsTotalNum;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getLearned() {
        return learned;
    }

    public void setLearned(int learned) {
        this.learned = learned;
    }
}

package com.youdao.cet.model.morningPractice;

import java.util.List;

/**
 * A page of morning practices with the aphorism shown above the list.
 */
public class MorningPracticeInfo {

    private List<MorningPracticeInfoItem> practice;
    private AphorismItem aphorism;

    public List<MorningPracticeInfoItem> getPractice() {
        return practice;
    }

    public AphorismItem getAphorism() {
        return aphorism;
    }
}

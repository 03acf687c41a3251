package com.youdao.cet.model.speaking;

import java.io.Serializable;

/**
 * The last score of a question: score is the level, scoreDetail the result string TextProcesser
 * makes and reads.
 */
public class SpeakingScoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String score;
    private String scoreDetail;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScoreDetail() {
        return scoreDetail;
    }

    public void setScoreDetail(String scoreDetail) {
        this.scoreDetail = scoreDetail;
    }
}

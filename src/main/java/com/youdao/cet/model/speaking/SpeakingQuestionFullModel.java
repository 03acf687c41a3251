/*
 * Pairs a speaking question with the user's last score and collected flag. Only the flag has a
 * setter, so it is the one part changed in place, for example after the user collects or
 * uncollects the question.
 */
package com.youdao.cet.model.speaking;

import com.youdao.ydvoicescore.model.QuestionModel;

import java.io.Serializable;

/**
 * A speaking question with the user's last score and whether the user has collected it.
 */
public class SpeakingQuestionFullModel implements Serializable {

    /**
     * A fixed id keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private QuestionModel questionInfo;
    /**
     * Starts as an empty score object, so a new instance hands out a score with null level and
     * detail rather than a null object.
     */
    private SpeakingScoreInfo scoreInfo = new SpeakingScoreInfo();
    private boolean currentUserFavorite;

    public QuestionModel getQuestionInfo() {
        return questionInfo;
    }

    public SpeakingScoreInfo getScoreInfo() {
        return scoreInfo;
    }

    public boolean isCurrentUserFavorite() {
        return currentUserFavorite;
    }

    public void setCurrentUserFavorite(boolean currentUserFavorite) {
        this.currentUserFavorite = currentUserFavorite;
    }
}

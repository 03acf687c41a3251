/*
 * Holds one list of speaking questions, each with its question, last score and the user's
 * collected flag.
 */
package com.youdao.cet.model.speaking;

import com.youdao.cet.model.base.BaseHuiHuiModel;

import java.util.ArrayList;

/**
 * A bundle of speaking questions to practise.
 */
public class QuestionListModel extends BaseHuiHuiModel {

    private ArrayList<SpeakingQuestionFullModel> questions;

    public ArrayList<SpeakingQuestionFullModel> getQuestions() {
        return questions;
    }
}

package com.youdao.cet.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A choice question: title is its number, options the four choices A to D, answer the right
 * letter.
 */
public class QuestionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private ArrayList<String> options;
    private String answer;
    private String analysis;

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }
}

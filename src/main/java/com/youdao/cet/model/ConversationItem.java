package com.youdao.cet.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One conversation or passage of section A or B with its questions. Audio times use the same
 * minutes.seconds form and snake_case keys as SectionAInfo.
 */
public class ConversationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    @SerializedName("audio_start")
    private float audioStart;
    @SerializedName("audio_end")
    private float audioEnd;
    private ArrayList<QuestionItem> questions;

    public String getDescription() {
        return description;
    }

    public float getAudioStart() {
        return audioStart;
    }

    public float getAudioEnd() {
        return audioEnd;
    }

    public ArrayList<QuestionItem> getQuestions() {
        return questions;
    }
}

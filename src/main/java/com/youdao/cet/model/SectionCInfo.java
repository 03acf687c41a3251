package com.youdao.cet.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Section C, the passage with blanks: title holds the passage text, answer the words that fill
 * it, analysis one line per blank.
 */
public class SectionCInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private String title;
    private String answer;
    private List<String> analysis;
    @SerializedName("audio_start")
    private float audioStart;
    @SerializedName("audio_end")
    private float audioEnd;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }

    public List<String> getAnalysis() {
        return analysis;
    }

    public float getAudioStart() {
        return audioStart;
    }

    public float getAudioEnd() {
        return audioEnd;
    }
}

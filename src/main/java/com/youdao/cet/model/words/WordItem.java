package com.youdao.cet.model.words;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A word of the cet4 / cet6 tables: learn_count counts the rounds in which it was remembered, json
 * holds its phonetic, translations and memory tips (WordsJson). translation is not stored: the
 * word list fills it from json for display.
 */
public class WordItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String word;
    @DatabaseField
    private int learn_count;
    @DatabaseField
    private String json;

    private transient String translation;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getLearn_count() {
        return learn_count;
    }

    public void setLearn_count(int learn_count) {
        this.learn_count = learn_count;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}

package com.youdao.cet.model.words;

/**
 * A memory tip: name is its kind (e.g. 词根记忆), content the tip.
 */
public class WordsRememberItem {

    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}

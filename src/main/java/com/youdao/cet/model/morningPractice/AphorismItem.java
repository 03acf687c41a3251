/*
 * An aphorism's sentence and its author, read through two getters.
 */
package com.youdao.cet.model.morningPractice;

public class AphorismItem {

    private String aphorismSen;
    private String author;

    public String getAphorismSen() {
        return aphorismSen;
    }

    public String getAuthor() {
        return author;
    }
}

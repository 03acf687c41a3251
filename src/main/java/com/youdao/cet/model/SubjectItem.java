package com.youdao.cet.model;

import java.io.Serializable;

/**
 * One listening paper of cet4content.txt / cet6content.txt: its audio is downloaded from url to
 * "<id>.suf"; size is in MB, count is the number of questions and progress the number answered.
 */
public class SubjectItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String url;
    private float size;
    private int count;
    private int progress;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public float getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

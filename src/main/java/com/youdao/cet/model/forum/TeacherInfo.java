/*
 * A read-only teacher record made of four strings, with getters only.
 */
package com.youdao.cet.model.forum;

/**
 * A teacher; clickUrl is the teacher's community page.
 */
public class TeacherInfo {

    private String name;
    private String summary;
    private String imgUrl;
    private String clickUrl;

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}

package com.youdao.cet.model.forum;

/**
 * An item of a section list. template "post" opens postId, "outLink" opens clickUrl; createTime
 * is in milliseconds.
 */
public class SectionItemInfo {

    private String title;
    private String content;
    private long createTime;
    private String imgUrl;
    private String template = "";
    private String clickUrl;
    private String postId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTemplate() {
        return template;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPostId() {
        return postId;
    }
}

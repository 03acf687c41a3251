package com.youdao.cet.model.forum;

/**
 * A forum channel. template ("post", "outLink" or "channel") picks which of postId, url and
 * channelId it opens; it starts as "" so a switch on it never meets null.
 */
public class ChannelInfo {

    private String title;
    private String summary;
    private String imgUrl;
    private String template = "";
    private String postId;
    private String url;
    private String channelId;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTemplate() {
        return template;
    }

    public String getPostId() {
        return postId;
    }

    public String getUrl() {
        return url;
    }

    public String getChannelId() {
        return channelId;
    }
}

/*
 * Holds one feed item's data, with parsers that turn the template and uiStyle strings into int
 * codes. Unrecognized strings map to the matching COUNT constant, which equals the number of known
 * codes. Image URLs can carry a requested width, and the scale getter replaces near-zero values
 * with a default.
 */
package com.youdao.cet.model;

import android.text.TextUtils;

public class MainInfoItem {

    /**
     * UI codes: "common" is 0, "image_banner" is 1, and anything else gives TYPE_UI_COUNT (2).
     */
    public static final int TYPE_UI_COMMON = 0;
    public static final int TYPE_UI_IMAGE_BANNER = 1;
    public static final int TYPE_UI_COUNT = 2;

    public static final int TYPE_ACTION_POST = 0;
    public static final int TYPE_ACTION_OUT_LINK = 1;
    public static final int TYPE_ACTION_COUNT = 2;

    private String id;
    /**
     * Defaulting to "" lets parseActionType() reach the default branch instead of throwing, unless
     * the template is later set to null.
     */
    private String template = "";
    private String imgUrl;
    private String clickUrl;
    private String postId;
    private String title;
    private String content;
    private long createTime;
    private String uiStyle = "";
    private double scale = 0.25;
    private String channelId;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * For example, "post" gives 0, "outLink" gives 1 and "link" gives 2; a null argument throws
     * NullPointerException in the String switch.
     */
    public static int parseActionType(String action) {
        switch (action) {
            case "post":
                return TYPE_ACTION_POST;
            case "outLink":
                return TYPE_ACTION_OUT_LINK;
            default:
                return TYPE_ACTION_COUNT;
        }
    }

    public int parseActionType() {
        return parseActionType(getTemplate());
    }

    public static int parseUIType(String uiStyle) {
        switch (uiStyle) {
            case "common":
                return TYPE_UI_COMMON;
            case "image_banner":
                return TYPE_UI_IMAGE_BANNER;
            default:
                return TYPE_UI_COUNT;
        }
    }

    public int parseUIType() {
        return parseUIType(getUiStyle());
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * The width is appended only when the URL contains the checked host substring. For example,
     * width 300 turns "...?id=1" into "...?id=1&w=300". It is added with "&", so such URLs are
     * expected to already carry a query string.
     */
    public String getImgUrl(int imageWidth) {
        if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains("ydstatic.com")) {
            return imgUrl + "&w=" + imageWidth;
        } else {
            return imgUrl;
        }
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUiStyle() {
        return uiStyle;
    }

    public void setUiStyle(String uiStyle) {
        this.uiStyle = uiStyle;
    }

    public double getScale() {
        // Any value below 0.001, including zero and negatives, reads as 0.25; for example, 0.0005
        // gives 0.25 and 0.5 gives 0.5.
        if (scale < 0.001) {
            return 0.25;
        }
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

package com.youdao.jssdk.model;

import java.io.Serializable;

public class ShareInfo extends BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String title;
    private String desc;
    private String imgUrl;
    private String link;
    /**
     * True when the page only offers the share through the menu instead of opening it now.
     */
    private boolean silence;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public boolean isSilence() {
        return silence;
    }
}

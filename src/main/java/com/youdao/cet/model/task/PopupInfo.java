package com.youdao.cet.model.task;

/**
 * The launch popup: img is shown, url opens on a tap.
 */
public class PopupInfo {

    private String url;
    private String img;

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}

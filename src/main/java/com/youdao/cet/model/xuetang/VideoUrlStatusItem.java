package com.youdao.cet.model.xuetang;

import java.io.Serializable;

/**
 * One video of a lesson. status and newVideo are set by the player for the row being played.
 */
public class VideoUrlStatusItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private int status;
    private boolean newVideo;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isNewVideo() {
        return newVideo;
    }

    public void setNewVideo(boolean newVideo) {
        this.newVideo = newVideo;
    }
}

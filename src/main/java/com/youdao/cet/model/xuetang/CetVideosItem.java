/*
 * Read-only lesson record with a title, teacher and video list; each part is Serializable, so a
 * whole lesson can be passed on as one object.
 */
package com.youdao.cet.model.xuetang;

import java.io.Serializable;
import java.util.List;

/**
 * A video lesson: its title, teacher and videos.
 */
public class CetVideosItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String teacher;
    private List<VideoUrlStatusItem> videos;

    public String getTitle() {
        return title;
    }

    public String getTeacher() {
        return teacher;
    }

    public List<VideoUrlStatusItem> getVideos() {
        return videos;
    }
}

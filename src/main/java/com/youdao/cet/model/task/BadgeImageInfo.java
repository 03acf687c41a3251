package com.youdao.cet.model.task;

/**
 * A special badge image for one day (date as DateUtil.taskTodayDate writes it).
 */
public class BadgeImageInfo {

    private String date;
    private String imgUrl;

    public String getDate() {
        return date;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

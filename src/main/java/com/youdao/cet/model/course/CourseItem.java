/*
 * A read-only course record with getters and no setters or logic. Nothing in the class assigns its
 * fields.
 */
package com.youdao.cet.model.course;

/**
 * A course: nextLiveTime is the start of its next live lesson in milliseconds, 0 when none.
 */
public class CourseItem {

    private String courseId;
    private String courseTitle;
    private String courseTime;
    private String courseAppImage;
    private int userNum;
    /**
     * A boolean kept separately from nextLiveTime.
     */
    private boolean live;
    /**
     * A long, since millisecond times do not fit in an int.
     */
    private long nextLiveTime;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public String getCourseAppImage() {
        return courseAppImage;
    }

    public int getUserNum() {
        return userNum;
    }

    public boolean isLive() {
        return live;
    }

    public long getNextLiveTime() {
        return nextLiveTime;
    }
}

package com.youdao.cet.model.course;

import java.util.List;

/**
 * The course tab's answer: status 1 means success; data holds the recommended courses per level,
 * myCourse the courses the user has joined.
 */
public class CourseInfo {

    private int status;
    private Data data;
    private List<CourseItem> myCourse;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public List<CourseItem> getMyCourse() {
        return myCourse;
    }

    public static class Data {

        private List<CourseItem> cet4;
        private List<CourseItem> cet6;
        private boolean displayAndroid;

        public List<CourseItem> getCet4() {
            return cet4;
        }

        public List<CourseItem> getCet6() {
            return cet6;
        }

        public boolean isDisplayAndroid() {
            return displayAndroid;
        }
    }
}

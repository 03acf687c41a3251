package com.youdao.cet.common.constant;

/**
 * The app's server addresses. Format arguments are noted beside each; callers that add the common
 * query parameters (Agent.getCommonInfo, which starts with "&") append them after formatting.
 */
public class HttpConsts {
    private static final String HOST = "http://cet.example";

    // home feed page (int start, int num)
    public static final String HOME_INFO_URL = HOST + "/home/info?start=%d&num=%d";

    // morning practice list page (int start, int num); one practice (String id)
    public static final String MORNING_PRACTICE_INFO_URL = HOST + "/practice/list?start=%d&num=%d";
    public static final String MORNING_PRACTICE_ID_INFO_URL = HOST + "/practice/detail?id=%s";

    // forum tab; one page of a section's posts (int page from 0, int num, String encoded tag)
    public static final String URL_FORUM = HOST + "/forum/home";
    public static final String URL_FORUM_SECTION = HOST + "/forum/section?page=%d&num=%d&tag=%s";

    // daily tasks and badges of the last days (int days)
    public static final String URL_TASK_DAILY = HOST + "/task/daily?days=%d";
    // POST: task progress; the daily and the study share records (answer their id)
    public static final String URL_TASK_UPLOAD = HOST + "/task/upload";
    public static final String URL_TASK_SHARE = HOST + "/task/share/daily";
    public static final String URL_TASK_SHARE_STUDY = HOST + "/task/share/study";
    // the shared page of a share record (String id)
    public static final String URL_TASK_SHARE_WAP = HOST + "/task/share/page?id=%s";
    // study totals; badges of one month (int year, int month)
    public static final String URL_TASK_STUDY = HOST + "/task/study";
    public static final String URL_TASK_STUDY_CALENDAR = HOST + "/task/calendar?year=%d&month=%d";

    // whether WeChat login is hidden
    public static final String URL_WEIXIN_SWITCH = HOST + "/config/weixin";

    // video lessons ("cet4" or "cet6")
    public static final String VIDEO_LESSON_LIST = HOST + "/video/list?type=%s";

    // speaking: the next questions after the last one done (long id); the topic page
    public static final String GET_SPEAKING_BUNDLE = HOST + "/speaking/bundle?lastId=%d";
    public static final String GET_TOPIC_URL = HOST + "/speaking/topic?app=cet";
    // the user's collection page (int start); collect or uncollect one question, or with
    // update=true only store its new score (long id, String score, boolean update, String detail)
    public static final String GET_SPEAKING_COLLECTION = HOST + "/speaking/collection?start=%d";
    public static final String ADD_SPEAKING_COLLECTION = HOST + "/speaking/collection/add?id=%d&score=%s&update=%b&detail=%s";

    // US pronunciation, followed by the word
    public static final String SOUND_US_A = HOST + "/voice?type=2&audio=";

    // web pages of each level, index 0 for CET-4 and 1 for CET-6
    public static final String[] WRITING_URL = {HOST + "/page/writing?type=cet4", HOST + "/page/writing?type=cet6"};
    public static final String[] TRANSLATION_URL = {HOST + "/page/translation?type=cet4", HOST + "/page/translation?type=cet6"};
    public static final String[] READING_URL = {HOST + "/page/reading?type=cet4", HOST + "/page/reading?type=cet6"};

    // user agreement page
    public static final String URL_LICENSE = HOST + "/page/license";
    // purchase page of a paid morning practice (String practiceId, String courseId)
    public static final String URL_COURSE_BUY = HOST + "/course/buy?practiceId=%s&courseId=%s";
    // course detail, opened in the course app (String courseId)
    public static final String URL_COURSE_DETAIL = "http://courses.example/course/detail/%s";
}

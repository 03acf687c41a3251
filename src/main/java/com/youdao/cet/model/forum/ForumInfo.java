package com.youdao.cet.model.forum;

import com.youdao.cet.model.MainInfoItem;

import java.util.List;

/**
 * The forum tab: actv is the banner, then the channels, the section tags and the teachers.
 */
public class ForumInfo {

    private List<MainInfoItem> actv;
    private List<ChannelInfo> channel;
    private List<SectionInfo> infolineTag;
    private List<TeacherInfo> teacher;

    public List<MainInfoItem> getActv() {
        return actv;
    }

    public List<ChannelInfo> getChannel() {
        return channel;
    }

    public List<SectionInfo> getInfolineTag() {
        return infolineTag;
    }

    public List<TeacherInfo> getTeacher() {
        return teacher;
    }
}

package com.youdao.cet.model.task;

import com.youdao.cet.model.CETDateInfo;
import com.youdao.cet.model.MainInfoItem;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;

import java.util.List;

/**
 * The home feed's answer: the header's plate (head), banner (newHead), exam countdown and study
 * plan (task, or the daily tasks of newTaskWrapper when dailyTaskVer is "2"), the feed page
 * (infoline), the newest morning practice and the launch popup.
 */
public class NewMainInfo {

    private MainInfoItem head;
    private CETDateInfo cetRemain;
    private List<MainInfoItem> newHead;
    private Infoline infoline;
    private TaskInfo task;
    private String dailyTaskVer;
    private MorningPracticeInfoItem newestPractice;
    private NewTaskWrapperInfo newTaskWrapper;
    private PopupInfo popup;

    public MainInfoItem getHead() {
        return head;
    }

    public CETDateInfo getCetRemain() {
        return cetRemain;
    }

    public List<MainInfoItem> getNewHead() {
        return newHead;
    }

    public Infoline getInfoline() {
        return infoline;
    }

    public TaskInfo getTask() {
        return task;
    }

    public String getDailyTaskVer() {
        return dailyTaskVer;
    }

    public MorningPracticeInfoItem getNewestPractice() {
        return newestPractice;
    }

    public NewTaskWrapperInfo getNewTaskWrapper() {
        return newTaskWrapper;
    }

    public PopupInfo getPopup() {
        return popup;
    }

    public static class Infoline {

        private List<MainInfoItem> list;

        public List<MainInfoItem> getList() {
            return list;
        }
    }
}

package com.youdao.cet.model.task;

import java.util.List;

/**
 * The day's tasks with the server time (ms) they belong to.
 */
public class NewTaskWrapperInfo {

    private long time;
    private List<NewTaskInfo> tasks;

    public long getTime() {
        return time;
    }

    public List<NewTaskInfo> getTasks() {
        return tasks;
    }
}

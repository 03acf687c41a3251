package com.youdao.cet.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youdao.cet.db.TaskDBHelper;

/**
 * Whether a user's tasks of one day were uploaded (success) or still have to be sent again. The
 * key is the user and the date.
 */
@DatabaseTable(tableName = TaskDBHelper.TABLE_TASK_BADGE)
public class TaskBadgeDBInfo {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String date;
    @DatabaseField
    private String userId;
    @DatabaseField
    private boolean success;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
        id = userId + "_" + date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        id = userId + "_" + date;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}

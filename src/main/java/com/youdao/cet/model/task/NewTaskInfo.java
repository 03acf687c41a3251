package com.youdao.cet.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.db.TaskDBHelper;

/**
 * A daily task as the server sends it (type, name, num: words for NUM, minutes for TIME and
 * TIME_NEW; the page to open: template with postId or clickUrl, practiceId; the share texts) and
 * as it is kept per user and date with its progress: words read, seconds listened, finished,
 * banner clicked, progress uploaded.
 */
@DatabaseTable(tableName = TaskDBHelper.TABLE_TASK)
public class NewTaskInfo implements Cloneable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String date;
    @DatabaseField
    private TaskConsts.TaskType type;
    @DatabaseField
    private String name;
    @DatabaseField
    private int num;
    @DatabaseField
    private String template = "";
    @DatabaseField
    private String postId;
    @DatabaseField
    private String clickUrl;
    @DatabaseField
    private String practiceId;
    @DatabaseField
    private String shareMsg;
    @DatabaseField
    private String shareImg;
    @DatabaseField
    private String shareUrl;
    @DatabaseField
    private int readWordNum;
    @DatabaseField
    private int auditionTime;
    @DatabaseField
    private boolean finished;
    @DatabaseField
    private boolean clicked;
    @DatabaseField
    private boolean syncSuccess;

    @Override
    public NewTaskInfo clone() {
        try {
            return (NewTaskInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The same task of the server gives the same hash on every run: it is made from what the
     * server sends, not from the progress.
     */
    public int taskHash() {
        return (type + "|" + name + "|" + num + "|" + template + "|" + postId + "|" + clickUrl + "|"
                + practiceId).hashCode();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        id = userId + "_" + date + "_" + taskHash();
    }

    public void setDate(String date) {
        this.date = date;
        id = userId + "_" + date + "_" + taskHash();
    }

    public TaskConsts.TaskType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getTemplate() {
        return template;
    }

    public String getPostId() {
        return postId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getReadWordNum() {
        return readWordNum;
    }

    public void setReadWordNum(int readWordNum) {
        this.readWordNum = readWordNum;
    }

    public int getAuditionTime() {
        return auditionTime;
    }

    public void setAuditionTime(int auditionTime) {
        this.auditionTime = auditionTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isSyncSuccess() {
        return syncSuccess;
    }

    public void setSyncSuccess(boolean syncSuccess) {
        this.syncSuccess = syncSuccess;
    }
}

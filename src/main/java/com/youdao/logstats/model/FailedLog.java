/*
 * Record of an upload batch that failed: its row id, the server it targets, the batch content and
 * its count, how many retries it has had and the date of the last one, all exposed through plain
 * getters and setters with no checks.
 */
package com.youdao.logstats.model;

/**
 * A batch of logs whose upload failed, with how often and when it was last retried.
 */
public class FailedLog {
    private int id;
    private Server logServer;
    private String logContent;
    private int logCount;
    /**
     * The retry count starts at 0 and the retry date at null until set.
     */
    private int logRetryTimes;
    private String logRetryDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Server getLogServer() {
        return logServer;
    }

    public void setLogServer(Server logServer) {
        this.logServer = logServer;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public int getLogCount() {
        return logCount;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    public int getLogRetryTimes() {
        return logRetryTimes;
    }

    public void setLogRetryTimes(int logRetryTimes) {
        this.logRetryTimes = logRetryTimes;
    }

    public String getLogRetryDate() {
        return logRetryDate;
    }

    public void setLogRetryDate(String logRetryDate) {
        this.logRetryDate = logRetryDate;
    }
}

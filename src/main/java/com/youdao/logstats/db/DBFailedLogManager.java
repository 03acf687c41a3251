/*
 * Stores logs whose upload failed in the failedLog table and hands them back for retry. Each row
 * keeps the content, a record count, the Server as JSON, and the retry date and count. Reading
 * removes rows: getFailedLogs selects eligible rows and deletes exactly those in the same
 * transaction. A caller that fails to send them again must write them back with addRetryLogs.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

public class DBFailedLogManager extends DBBaseManager {
    private SQLiteDatabase mDatabase;

    public DBFailedLogManager(Context context) {
        super(context);
        mDatabase = open();
    }

    public long addFailedLog(FailedLog failedLog) {
        if (failedLog == null) {
            // Returns -1 for a null log, the same value SQLiteDatabase.insert returns on failure,
            // so callers cannot tell the two apart.
            return -1;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("logContent",
                    failedLog.getLogContent());
            // The Server is stored as JSON text and parsed back with the same class in
            // getFailedLogs.
            initialValues.put("logServer",
                    YJson.getString(failedLog.getLogServer(), Server.class));
            initialValues.put("logRetryTimes",
                    failedLog.getLogRetryTimes());
            initialValues.put("logRetryDate",
                    failedLog.getLogRetryDate());
            initialValues.put("logCount", failedLog.getLogCount());

            return mDatabase.insert("failedLog", null,
                    initialValues);
        }
    }

    public boolean addRetryLogs(List<FailedLog> failedLogs) {
        // One transaction covers the batch. If an insert throws, the transaction ends without
        // being marked successful, every row rolls back, and false is returned; a null entry is
        // just skipped.
        mDatabase.beginTransaction();
        try {
            for (FailedLog failedLog : failedLogs) {
                addFailedLog(failedLog);
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDatabase.endTransaction();
        }
        return true;
    }

    public List<FailedLog> getFailedLogs(int limit) {
        // AUTOINCREMENT ids start at 1, so starting after id 0 considers every row.
        return getFailedLogs(0, limit);
    }

    public List<FailedLog> getFailedLogs(int afterId, int limit) {
        mDatabase.beginTransaction();
        List<FailedLog> failedLogs = new ArrayList<FailedLog>();
        try {
            // A row qualifies if its retry date sorts before today, or equals today with a retry
            // count below the daily limit. For example, with a limit of 3, a row retried twice
            // today is returned and one retried three times is not. Dates are compared as strings.
            String query = "select * from failedLog where _id > %d and (logRetryDate < '%s' or (logRetryDate = '%s' and logRetryTimes < %d )) limit %d ";
            query = String.format(query, afterId, DateUtil.currentDate(),
                    DateUtil.currentDate(), YDLogTracker.getLogConfig()
                            .getDailyRetryTimes(), limit);
            Cursor cursor = mDatabase.rawQuery(query, null);
            // Returning here skips setTransactionSuccessful, but nothing has been written yet, so
            // ending the transaction in finally loses nothing.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return failedLogs;
            }
            StringBuilder ids = new StringBuilder("(");
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    ids.append(id);
                    // Builds an id list such as (4,7,9) for the delete below; isLast keeps out a
                    // trailing comma.
                    if (!cursor.isLast()) {
                        ids.append(",");
                    }
                    FailedLog failedLog = new FailedLog();
                    failedLog.setId(id);
                    failedLog
                            .setLogContent(cursor.getString(cursor
                                    .getColumnIndex("logContent")));
                    failedLog
                            .setLogRetryDate(cursor.getString(cursor
                                    .getColumnIndex("logRetryDate")));
                    failedLog
                            .setLogRetryTimes(cursor.getInt(cursor
                                    .getColumnIndex("logRetryTimes")));
                    failedLog
                            .setLogServer(YJson.getObj(cursor
                                    .getString(cursor
                                            .getColumnIndex("logServer")), Server.class));
                    failedLog.setLogCount(cursor.getInt(cursor.getColumnIndex("logCount")));
                    failedLogs.add(failedLog);
                }
                ids.append(")");
            } finally {
                cursor.close();
            }
            // Deletes exactly the rows just read, inside the same transaction, so a row is either
            // both returned and removed or neither.
            mDatabase.execSQL("delete from failedLog where _id in " + ids);

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        return failedLogs;
    }
}

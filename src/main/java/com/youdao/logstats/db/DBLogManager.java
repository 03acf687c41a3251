/*
 * Queues raw log entries in the log table and drains them grouped by their server string. getLogs
 * reads rows, collects their contents into lists keyed by logServer, then deletes every row up to
 * the last id read. All of this happens in one transaction.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBLogManager extends DBBaseManager {
    private SQLiteDatabase mDatabase;

    public DBLogManager(Context context) {
        super(context);
        mDatabase = open();
    }

    public long addLog(String content, String logServer) {
        try {
            // Reopens on each call so the handle stays usable even after DBBaseManager.close() has
            // dropped the shared helper.
            mDatabase = open();
            ContentValues initialValues = new ContentValues();
            initialValues.put("logContent", content);
            initialValues.put("logServer", logServer);

            return mDatabase.insert("log", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when something throws; a normal insert returns its row id, or -1 on
        // failure.
        return 0;

    }

    public Map<String, List<String>> getAllLogs() {
        return getLogs(-1);
    }

    public Map<String, List<String>> getLogs(int limit) {
        Map<String, List<String>> logs = new HashMap<String, List<String>>();
        mDatabase = open();
        mDatabase.beginTransaction();
        try {
            String query = "select * from log"
                    + " order by _id limit ? ";
            String[] params = new String[]{String.valueOf(limit)};
            // A limit of -1, as getAllLogs passes, drops both the order and the limit clause and
            // reads every row.
            if (limit == -1) {
                query = "select * from log";
                params = new String[]{};
            }
            Cursor cursor = mDatabase.rawQuery(query, params);

            // Stays 0 when no row is read, so the delete below then matches nothing, since ids
            // start at 1.
            int lastId = 0;
            try {
                while (cursor.moveToNext()) {
                    lastId = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    String logServer = cursor.getString(cursor
                            .getColumnIndex("logServer"));
                    if (!logs.containsKey(logServer)) {
                        logs.put(logServer, new ArrayList<String>());
                    }
                    logs.get(logServer)
                            .add(cursor.getString(cursor
                                    .getColumnIndex("logContent")));
                }
            } finally {
                cursor.close();
            }
            // Removes every row with an id up to the last one read, in the same transaction as the
            // read.
            mDatabase
                    .delete("log", "_id <= ?",
                            new String[]{String.valueOf(lastId)});

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        return logs;
    }
}

/*
 * Records page visits in the pageLog table and drains them grouped by server. Each row stores the
 * page name, start and end times as text, the server string, and extra parameters as JSON.
 * getPageLogs reads every row in id order into lists per server, then clears the table in the same
 * transaction.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.youdao.logstats.model.PageLog;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBPageLogManager extends DBBaseManager {
    private SQLiteDatabase mDatabase;

    public DBPageLogManager(Context context) {
        super(context);
        mDatabase = open();
    }

    public long addPageLog(PageLog pageLog) {
        // Unpacks the model into the column-based overload; a null pageLog throws a
        // NullPointerException here.
        return addPageLog(pageLog.getPageName(), pageLog.getStartTime(), pageLog.getEndTime(), pageLog.getLogServer(), pageLog.getExtraParams());
    }

    public long addPageLog(String pageName, long startTime, long endTime, String logServer, Map<String, String> logParams) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("pageName", pageName);
        // Times go into TEXT columns, and getPageLogs reads them back with getLong, which converts
        // the numeric text.
        initialValues.put("startTime", String.valueOf(startTime));
        initialValues.put("endTime", String.valueOf(endTime));
        initialValues.put("logServer", logServer);
        // The parameter map is written as JSON and read back as Map<String, String> through a
        // TypeToken.
        initialValues.put("params", YJson.getString(logParams, Map.class));

        return mDatabase.insert("pageLog", null, initialValues);
    }

    public Map<String, List<PageLog>> getPageLogs() {
        mDatabase.beginTransaction();
        Map<String, List<PageLog>> pageLogs = new HashMap<>();
        try {
            String query = "select * from pageLog order by _id asc";
            Cursor cursor = mDatabase.rawQuery(query, null);
            // On an empty table this returns an empty map without marking the transaction
            // successful; nothing has changed, so the rollback loses nothing.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return pageLogs;
            }
            try {
                while (cursor.moveToNext()) {
                    PageLog log = new PageLog();
                    log.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    log.setPageName(cursor.getString(cursor.getColumnIndex("pageName")));
                    log.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                    log.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
                    log.setLogServer(cursor.getString(cursor.getColumnIndex("logServer")));
                    log.setExtraParams(YJson.getObj(cursor.getString(cursor.getColumnIndex("params")), new
                            TypeToken<Map<String, String>>() {
                            }
                    ));
                    // Groups by server string; a null logServer becomes its own key, which HashMap
                    // allows.
                    if (!pageLogs.containsKey(log.getLogServer())) {
                        pageLogs.put(log.getLogServer(), new ArrayList<PageLog>());
                    }
                    pageLogs.get(log.getLogServer()).add(log);
                }
            } finally {
                cursor.close();
            }
            // Clears the whole table once the read is done, so after the commit the returned rows
            // are no longer stored.
            mDatabase.execSQL("delete from pageLog");
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        return pageLogs;
    }
}

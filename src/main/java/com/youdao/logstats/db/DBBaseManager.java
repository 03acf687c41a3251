/*
 * Shares one SQLite helper among the log, failed-log and page-log stores. Building any subclass
 * records the application context in a static field, and open() later uses it to create the helper
 * lazily, so every store shown gets its handle from the same helper. close() drops the helper, and
 * the next open() creates a fresh one. The helper creates all three tables when the database is
 * first made, and adds only the page-log table on upgrade.
 */
package com.youdao.logstats.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.logstats.manager.YDLogTracker;

/**
 * 数据存储父类
 */
public abstract class DBBaseManager {

    private static final String CREATE_TABLE_LOG = "CREATE TABLE log"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "logContent TEXT, "
            + "logServer TEXT )";
    private static final String CREATE_TABLE_FAILED_LOG = "CREATE TABLE "
            + "failedLog"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "logContent TEXT, "
            + "logCount INTEGER, "
            + "logServer TEXT, "
            + "logRetryTimes INTEGER, "
            + "logRetryDate TEXT )";

    private static final String CREATE_TABLE_PAGE_LOG = "CREATE TABLE "
            + "pageLog"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "pageName TEXT, "
            + "startTime TEXT, "
            + "endTime TEXT, "
            + "logServer TEXT, "
            + "params TEXT )";

    private static Context mContext;
    private static DatabaseHelper sHelper;

    /**
     * Constructor
     *
     * @param context The Context within which to work, used to create the DB
     */
    public DBBaseManager(Context context) {
        // Stored statically because open() builds the helper from it; the subclass constructors
        // call super() first, so the context is set before their open().
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent callers cannot create two helpers; each call returns the helper's
     * writable database.
     */
    protected static synchronized SQLiteDatabase open() {
        if (sHelper == null) {
            sHelper = new DatabaseHelper(mContext);
        }
        return sHelper.getWritableDatabase();
    }

    public static synchronized void close() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Schema version 2; the database name comes from the tracker's log config, so that
            // config must be available before the first open().
            super(context, YDLogTracker.getLogConfig().getLogDBName(), null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_LOG);
            db.execSQL(CREATE_TABLE_FAILED_LOG);
            db.execSQL(CREATE_TABLE_PAGE_LOG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from an older version only adds pageLog and leaves the existing log and
            // failedLog tables untouched.
            db.execSQL(CREATE_TABLE_PAGE_LOG);
        }
    }
}

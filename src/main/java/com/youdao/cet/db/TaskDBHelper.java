/*
 * Opens the daily task database and hands out DAOs for its two tables, task and badge, through one
 * shared helper. getHelper creates that helper on first use. Each table getter creates its DAO on
 * first request and caches it, and close drops the cached DAOs so the next request builds fresh
 * ones. Schema changes are handled by dropping and recreating both tables.
 */
package com.youdao.cet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.youdao.YDatabase.YDataHelper;
import com.youdao.cet.R;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.model.task.TaskBadgeDBInfo;

import java.sql.SQLException;

public class TaskDBHelper extends YDataHelper {
    private static final String TAG = TaskDBHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "daily_task.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which deletes every stored task and
     * badge.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_TASK = "task";
    public static final String TABLE_TASK_BADGE = "task_badge";

    private RuntimeExceptionDao<NewTaskInfo, String> taskDao;
    private RuntimeExceptionDao<TaskBadgeDBInfo, String> taskBadgeDao;

    public TaskDBHelper(Context context) {
        // Passes a null cursor factory and the raw ORMLite config resource.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Logcat.i(TAG, "onCreate");
            // Because these calls use createTableIfNotExists, onCreate can also be called from
            // onUpgrade without failing on tables that already exist.
            TableUtils.createTableIfNotExists(connectionSource, NewTaskInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TaskBadgeDBInfo.class);
        } catch (SQLException e) {
            Logcat.e(TAG, "Can't create database", e);
            // Rethrown unchecked so that opening the database fails instead of carrying on without
            // tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Logcat.i(TAG, "onUpgrade");
            // The true argument ignores errors, such as a table that is already missing, so
            // recreation still goes ahead.
            TableUtils.dropTable(connectionSource, NewTaskInfo.class, true);
            TableUtils.dropTable(connectionSource, TaskBadgeDBInfo.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Logcat.e(TAG, "Can't drop table", e);
            throw new RuntimeException(e);
        }

    }

    private static TaskDBHelper helper = null;

    /**
     * Synchronized so two threads can't each create a helper. Only the first call's context is
     * used; later contexts are ignored.
     */
    public static synchronized TaskDBHelper getHelper(Context context) {
        if (helper == null) {
            helper = new TaskDBHelper(context);
        }
        return helper;
    }

    public RuntimeExceptionDao<NewTaskInfo, String> getTaskDao() {
        if (taskDao == null) {
            taskDao = getRuntimeExceptionDao(NewTaskInfo.class);
        }
        return taskDao;
    }

    public RuntimeExceptionDao<TaskBadgeDBInfo, String> getTaskBadgeDao() {
        if (taskBadgeDao == null) {
            taskBadgeDao = getRuntimeExceptionDao(TaskBadgeDBInfo.class);
        }
        return taskBadgeDao;
    }

    /**
     * Only the cached DAOs are reset; the static helper stays set, so getHelper keeps returning
     * this instance.
     */
    public void close() {
        super.close();
        taskDao = null;
        taskBadgeDao = null;
    }
}

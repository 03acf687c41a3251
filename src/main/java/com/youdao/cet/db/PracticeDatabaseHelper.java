/*
 * Holds a single ORMLite helper for practice.db with one PracticeSimpleItem table, which onCreate
 * creates on the first open. Callers reach it through getHelper and read or write through
 * getSimpleDataDaoPractice. That DAO is unchecked, keyed by String, and cached after its first
 * request. onUpgrade does nothing, so existing rows are kept across version changes.
 */
package com.youdao.cet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.model.morningPractice.PracticeSimpleItem;

import java.sql.SQLException;

/**
 * The morning practices the user has opened, with their audio and page positions.
 */
public class PracticeDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = PracticeDatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "practice.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The shared instance, created lazily under the class lock.
     */
    private static PracticeDatabaseHelper helper = null;

    private RuntimeExceptionDao<PracticeSimpleItem, String> simpleDaoPractice;

    private PracticeDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized PracticeDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            // Built from the application context, so the singleton never holds an Activity.
            helper = new PracticeDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // If table creation fails, the error is logged and rethrown as a RuntimeException, so
            // opening the database fails.
            TableUtils.createTable(connectionSource, PracticeSimpleItem.class);
        } catch (SQLException e) {
            Logcat.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public RuntimeExceptionDao<PracticeSimpleItem, String> getSimpleDataDaoPractice() {
        // Created once and reused; the check is not synchronized.
        if (simpleDaoPractice == null) {
            simpleDaoPractice = getRuntimeExceptionDao(PracticeSimpleItem.class);
        }
        return simpleDaoPractice;
    }
}

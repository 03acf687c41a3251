package com.youdao.YDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The base of the app's ORMLite database helpers; the table config comes from a raw resource.
 */
public abstract class YDataHelper extends OrmLiteSqliteOpenHelper {

    public YDataHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                       int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
    }
}

/*
 * Holds a single process-wide ORMLite helper for the word database, reached through getHelper. The
 * word tables are created and filled inside onCreate, using checked Dao objects. The class also
 * hands out unchecked RuntimeExceptionDao objects for CetFourWord and CetSixWord, each created on
 * first request and then cached. onUpgrade is empty, so existing data stays as it is across
 * version changes.
 */
package com.youdao.cet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.common.util.Utils;
import com.youdao.cet.model.CetFourWord;
import com.youdao.cet.model.CetSixWord;
import com.youdao.cet.model.words.WordItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;

/**
 * The word database: tables cet4 and cet6, filled on first open from the word lists shipped in
 * assets (cet4words.json, cet6words.json: one object a word, with "word" and the fields of
 * WordsJson, stored whole as the word's json).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "cet_words.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The shared instance, created lazily by getHelper under the class lock.
     */
    private static DatabaseHelper helper = null;

    /**
     * Kept so fill can read the asset files.
     */
    private final Context context;
    private RuntimeExceptionDao<CetFourWord, Integer> simpleDaoCet4;
    private RuntimeExceptionDao<CetSixWord, Integer> simpleDaoCet6;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is used so the singleton does not hold on to an Activity.
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CetFourWord.class);
            TableUtils.createTable(connectionSource, CetSixWord.class);
            // Filling runs inside onCreate, so it happens only when the database file is first
            // created. A missing asset, bad JSON or a missing "word" key is logged and rethrown as
            // a RuntimeException, and opening fails.
            fill(getDaoCet4(), CetFourWord.class, "cet4words.json");
            fill(getDaoCet6(), CetSixWord.class, "cet6words.json");
        } catch (Exception e) {
            Logcat.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one row for each array element. For example, {"word":"abandon",...} becomes a row
     * whose word is "abandon" and whose json is the whole object's text. T must have a no-argument
     * constructor for newInstance.
     */
    private <T extends WordItem> void fill(Dao<T, Integer> dao, Class<T> clazz, String asset)
            throws Exception {
        JSONArray words = new JSONArray(Utils.getFromAssets(context, asset));
        // Each word is a separate dao.create call, so the number of inserts equals the array
        // length.
        for (int i = 0; i < words.length(); i++) {
            JSONObject item = words.getJSONObject(i);
            T word = clazz.newInstance();
            word.setWord(item.getString("word"));
            word.setJson(item.toString());
            dao.create(word);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Created on first call and then reused; the check-then-set is not synchronized.
     */
    public RuntimeExceptionDao<CetFourWord, Integer> getSimpleDataDaoCet4() {
        if (simpleDaoCet4 == null) {
            simpleDaoCet4 = getRuntimeExceptionDao(CetFourWord.class);
        }
        return simpleDaoCet4;
    }

    public RuntimeExceptionDao<CetSixWord, Integer> getSimpleDataDaoCet6() {
        if (simpleDaoCet6 == null) {
            simpleDaoCet6 = getRuntimeExceptionDao(CetSixWord.class);
        }
        return simpleDaoCet6;
    }

    /**
     * Checked variant that throws SQLException; onCreate uses it for filling.
     */
    public Dao<CetFourWord, Integer> getDaoCet4() throws SQLException {
        return getDao(CetFourWord.class);
    }

    public Dao<CetSixWord, Integer> getDaoCet6() throws SQLException {
        return getDao(CetSixWord.class);
    }
}

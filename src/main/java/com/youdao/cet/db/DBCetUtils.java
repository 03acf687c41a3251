/*
 * Reads and updates the word-learning table of whichever exam vocabulary the user has chosen.
 * Every method first calls isCet4, which reads a stored preference, and then runs the same query
 * against either the cet4 or the cet6 table through DatabaseHelper's DAOs. Learning progress lives
 * in the learn_count column. Callers can fetch its range, count words at a given value, pick words
 * at random, and write changed words back with updateWordsStates. The preference is re-read on
 * each call, so switching it between calls sends later calls to the other table.
 */
package com.youdao.cet.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.youdao.cet.model.CetFourWord;
import com.youdao.cet.model.CetSixWord;
import com.youdao.cet.model.words.WordItem;
import com.youdao.cet.model.words.WordsHomeModel;
import com.youdao.tools.PreferenceUtil;

import java.util.ArrayList;

public class DBCetUtils {
    
    /**
     * Preference value 0, which is also the default when nothing is stored, selects CET-4; any
     * other value selects CET-6.
     */
    public static boolean isCet4() {
        
        int flag = PreferenceUtil.getInt("pref_cet_chose", 0);
        return flag == 0;
    }
    
    /**
     * Writes the highest and lowest learn_count into the model. The single raw result row holds
     * both aggregates as strings; for example, {"3", "0"} sets max to 3 and min to 0.
     */
    public static void CountTimes(Context cxt, WordsHomeModel m) {
        
        boolean isCet4 = isCet4();
        String sql_max_min = "select max(learn_count), min(learn_count) from %s";
        GenericRawResults<String[]> dbi_max_mix_times = null;
        if (isCet4) {
            RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet4();
            dbi_max_mix_times = dao.queryRaw(String.format(sql_max_min, "cet4"));
        } else {
            RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet6();
            dbi_max_mix_times = dao.queryRaw(String.format(sql_max_min, "cet6"));
        }
        
        try {
            // On an empty table the aggregates come back null, so parseInt throws and the catch
            // leaves the model's counts unchanged.
            String[] result1 = dbi_max_mix_times.getResults().get(0);
            int max = Integer.parseInt(result1[0]);
            int min = Integer.parseInt(result1[1]);
            
            m.setMaxCount(max);
            m.setMinCount(min);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public static int getMinTimes(Context cxt) {
        
        boolean isCet4 = isCet4();
        String sql_max = "select min(learn_count) from %s";
        // Stays 0 when the query or the parsing fails, so an empty table reads as a minimum of 0.
        int min = 0;
        GenericRawResults<String[]> dbi_max = null;
        if (isCet4) {
            RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet4();
            dbi_max = dao.queryRaw(String.format(sql_max, "cet4"));
        } else {
            RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet6();
            dbi_max = dao.queryRaw(String.format(sql_max, "cet6"));
        }
        
        try {
            String[] result1 = dbi_max.getResults().get(0);
            min = Integer.parseInt(result1[0]);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return min;
        
    }
    
    public static int getMaxTimes(Context cxt) {
        boolean isCet4 = isCet4();
        String sql_max = "select max(learn_count) from %s";
        // As in getMinTimes, 0 is returned when the table is empty or the result can't be parsed.
        int max = 0;
        GenericRawResults<String[]> dbi_max = null;
        if (isCet4) {
            RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet4();
            dbi_max = dao.queryRaw(String.format(sql_max, "cet4"));
        } else {
            RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet6();
            dbi_max = dao.queryRaw(String.format(sql_max, "cet6"));
        }
        
        try {
            String[] result1 = dbi_max.getResults().get(0);
            max = Integer.parseInt(result1[0]);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return max;
    }
    
    public static int getLearnedCount(Context cxt, int count) {
        
        // Counts the words whose learn_count equals count. The long result is narrowed to int on
        // return, and a failure returns 0.
        long learned = 0;
        try {
            boolean isCet4 = isCet4();
            if (isCet4) {
                RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet4();
                learned = dao.queryBuilder().where().eq("learn_count", count).countOf();
            } else {
                RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet6();
                learned = dao.queryBuilder().where().eq("learn_count", count).countOf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return (int) learned;
    }
    
    public static long getTotalNum(Context cxt) {
        
        // Unlike the other readers this method has no try block, so a database failure surfaces as
        // the DAO's runtime exception.
        long totalNum = 0;
        boolean isCet4 = isCet4();
        if (isCet4) {
            RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet4();
            totalNum = dao.countOf();
        } else {
            RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(cxt).getSimpleDataDaoCet6();
            totalNum = dao.countOf();
        }
        return totalNum;
    }
    
    public static ArrayList<WordItem> getAllWords(Context ctx) {
        ArrayList<WordItem> m = new ArrayList<WordItem>();
        
        try {
            boolean isCet4 = isCet4();
            if (isCet4) {
                RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(ctx).getSimpleDataDaoCet4();
                // Sorting on LOWER(word) makes the order case-insensitive, so "Apple" and "apple"
                // sort together. On failure the list may hold only part of the rows, or none.
                m.addAll(dao.queryBuilder().orderByRaw("LOWER(word) ASC").query());
            } else {
                RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(ctx).getSimpleDataDaoCet6();
                m.addAll(dao.queryBuilder().orderByRaw("LOWER(word) ASC").query());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return m;
    }
    
    /**
     * Picks up to number words at random from those whose learn_count equals unlearned. Fewer come
     * back when not enough words match, and an error yields an empty list.
     */
    public static ArrayList<WordItem> selectRandomTen(Context ctx, long number, int unlearned) {
        ArrayList<WordItem> listWords = new ArrayList<WordItem>();
        
        try {
            boolean isCet4 = isCet4();
            if (isCet4) {
                RuntimeExceptionDao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(ctx).getSimpleDataDaoCet4();
                // Ordering by RANDOM() and then applying limit makes SQLite shuffle the matching
                // rows and keep the first number of them.
                listWords.addAll(dao.queryBuilder().orderByRaw("RANDOM()").limit(number).where()
                        .eq("learn_count", unlearned).query());
            } else {
                RuntimeExceptionDao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(ctx).getSimpleDataDaoCet6();
                listWords.addAll(dao.queryBuilder().orderByRaw("RANDOM()").limit(number).where()
                        .eq("learn_count", unlearned).query());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return listWords;
    }
    
    /**
     * Writes each word back by its id and returns false if any step throws.
     */
    public static boolean updateWordsStates(Context ctx, ArrayList<WordItem> listWords) {
        boolean flag = true;
        try {
            boolean isCet4 = isCet4();
            if (isCet4) {
                
                Dao<CetFourWord, Integer> dao = DatabaseHelper.getHelper(ctx).getDaoCet4();
                for (WordItem momo : listWords) {
                    // The cast requires every item to be of the table type the current preference
                    // selects. A mismatched item throws ClassCastException, which the catch below
                    // handles.
                    CetFourWord oldWord = (CetFourWord) momo;
                    dao.update(oldWord);
                }
                
            } else {
                Dao<CetSixWord, Integer> dao = DatabaseHelper.getHelper(ctx).getDaoCet6();
                for (WordItem momo : listWords) {
                    CetSixWord oldWord1 = (CetSixWord) momo;
                    dao.update(oldWord1);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Updates run one by one without a transaction, so words before the failing one stay
            // saved even though false is returned.
            flag = false;
        }
        return flag;
    }
}

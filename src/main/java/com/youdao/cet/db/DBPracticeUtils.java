/*
 * Wraps the practice DAO from PracticeDatabaseHelper for single lookups, saves and full listings
 * of practice items keyed by a string id. Each method catches every exception, logs it, and falls
 * back to null, false or an empty list.
 */
package com.youdao.cet.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.youdao.cet.model.morningPractice.PracticeSimpleItem;

import java.util.ArrayList;

public class DBPracticeUtils {
    
    public static PracticeSimpleItem getSinglePractice(Context cxt, String idObj) {
        
        PracticeSimpleItem item = null;
      
        try {
            RuntimeExceptionDao<PracticeSimpleItem, String> dao = PracticeDatabaseHelper.getHelper(cxt)
                    .getSimpleDataDaoPractice();
            // Yields null when no row has this id, the same result as when the lookup fails.
            item = dao.queryForId(idObj);
          
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return item;
    }
    
    public static boolean updatePracticeStates(Context ctx, PracticeSimpleItem item) {
        boolean flag = true;
        try {
            
            RuntimeExceptionDao<PracticeSimpleItem, String> dao = PracticeDatabaseHelper.getHelper(ctx)
                    .getSimpleDataDaoPractice();
            // Inserts the item when no row has its id yet; otherwise it overwrites that row.
            dao.createOrUpdate(item);

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
    
    public static ArrayList<PracticeSimpleItem> getAllPractices(Context cxt) {
        ArrayList<PracticeSimpleItem> itemList = new ArrayList<PracticeSimpleItem>();
        try {
            RuntimeExceptionDao<PracticeSimpleItem, String> dao = PracticeDatabaseHelper.getHelper(cxt)
                    .getSimpleDataDaoPractice();
            // Returns an empty list rather than null on failure.
            itemList.addAll(dao.queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemList;
    }
    
}

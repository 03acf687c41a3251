package com.youdao.cet.db;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.ydaccount.login.YDUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's daily tasks in daily_task.db.
 */
public class DBTaskUtils {

    /**
     * Returns an empty list when there is none or the query fails.
     */
    public static List<NewTaskInfo> getDailyTaskByDate(Context context, String date) {
        try {
            String userId = YDUserManager.getInstance(context).getUserId();
            RuntimeExceptionDao<NewTaskInfo, String> dao = TaskDBHelper.getHelper(context).getTaskDao();
            return dao.queryBuilder().where().eq("userId", userId).and().eq("date", date).query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NewTaskInfo>();
        }
    }

    /**
     * The tasks of date whose progress has not been uploaded yet.
     */
    public static List<NewTaskInfo> getSyncFailedTaskByDate(Context context, String date) {
        try {
            String userId = YDUserManager.getInstance(context).getUserId();
            RuntimeExceptionDao<NewTaskInfo, String> dao = TaskDBHelper.getHelper(context).getTaskDao();
            return dao.queryBuilder().where().eq("userId", userId).and().eq("date", date)
                    .and().eq("syncSuccess", false).query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NewTaskInfo>();
        }
    }

    /**
     * Stores the task for the current user under its date; returns false on failure.
     */
    public static boolean createOrUpdate(Context context, NewTaskInfo task) {
        try {
            task.setUserId(YDUserManager.getInstance(context).getUserId());
            TaskDBHelper.getHelper(context).getTaskDao().createOrUpdate(task);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the task off the main thread; writes run one after another in the order asked.
     */
    public static void createOrUpdateAsync(final Context context, final NewTaskInfo task) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                createOrUpdate(context, task);
            }
        });
    }
}

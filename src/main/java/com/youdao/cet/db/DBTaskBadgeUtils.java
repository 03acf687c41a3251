/*
 * Keeps one daily-task badge per user and date, recording whether that day's task succeeded.
 * createOrUpdate reuses the row that getBadgeByDate finds for the logged-in user, or builds a new
 * one, and then saves it through TaskDBHelper's badge DAO. getAllFailedDate lists the unsuccessful
 * days for the same user.
 */
package com.youdao.cet.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.youdao.cet.model.task.TaskBadgeDBInfo;
import com.youdao.ydaccount.login.YDUserManager;

import java.util.ArrayList;
import java.util.List;

public class DBTaskBadgeUtils {

    public static boolean createOrUpdate(Context context, String date, boolean isSuccess) {
        boolean flag = true;
        try {
            // Reusing the existing row stops a second call for the same date from adding a
            // duplicate badge.
            TaskBadgeDBInfo badge = getBadgeByDate(context, date);
            if (badge == null) {
                badge = new TaskBadgeDBInfo();
                badge.setDate(date);
                // A new badge is tied to the user logged in now, and getBadgeByDate and
                // getAllFailedDate both filter on that user id.
                badge.setUserId(YDUserManager.getInstance(context).getUserId());
            }
            badge.setSuccess(isSuccess);

            RuntimeExceptionDao<TaskBadgeDBInfo, String> dao = TaskDBHelper.getHelper(context).getTaskBadgeDao();
            dao.createOrUpdate(badge);
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    // 获取所有徽标为失败的日期
    public static List<TaskBadgeDBInfo> getAllFailedDate(Context context) {
        List<TaskBadgeDBInfo> badges = null;
        try {
            String userId = YDUserManager.getInstance(context).getUserId();
            RuntimeExceptionDao<TaskBadgeDBInfo, String> dao = TaskDBHelper.getHelper(context).getTaskBadgeDao();
            // Both conditions must hold, so failed badges belonging to other users are left out.
            badges = dao.queryBuilder().where().eq("success", false).and().eq("userId", userId).query();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors produce an empty list, so callers never receive null.
            badges = new ArrayList<TaskBadgeDBInfo>();
        }
        return badges;
    }

    public static TaskBadgeDBInfo getBadgeByDate(Context context, String date) {
        try {
            String userId = YDUserManager.getInstance(context).getUserId();
            RuntimeExceptionDao<TaskBadgeDBInfo, String> taskBadgeDao = TaskDBHelper.getHelper(context).getTaskBadgeDao();
            List<TaskBadgeDBInfo> dbInfos = taskBadgeDao.queryBuilder().where().eq("userId", userId).and().eq("date", date).query();
            // If several rows match, only the first is used; no match, or an error, returns null.
            if (dbInfos != null && dbInfos.size() > 0) {
                return dbInfos.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

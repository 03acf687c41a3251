/*
 * Gives each kind of daily task a drawable resource; each constant stores its icon id once, and
 * getResId returns it.
 */
package com.youdao.cet.common.constant;

import com.youdao.cet.R;

public class TaskConsts {
    /**
     * Kinds of daily task, each with the icon shown beside it.
     */
    public enum TaskType {
        NUM(R.drawable.ic_task_num),
        TIME(R.drawable.ic_task_time),
        TIME_NEW(R.drawable.ic_task_time_new),
        LIKE(R.drawable.ic_task_like),
        SHARE(R.drawable.ic_task_share),
        SIGN(R.drawable.ic_task_sign),
        READ(R.drawable.ic_task_read);

        /**
         * The drawable id passed in by the constant; it never changes after the enum is created.
         */
        private final int resId;

        TaskType(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }
}

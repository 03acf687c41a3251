/*
 * Shows a month of day cells with sign-in badge icons, and the prev and next arrows page through
 * months. setData takes today and the shown month from the server time, replaces the badge and
 * sign maps, then calls update(0). update moves the shown month, finds the grid's first cell and
 * fetches any month that mCacheDate does not yet hold. loadData merges each fetched month into the
 * same maps and refreshes the grid. The adapter takes each cell's date as mFirstOfShowCalendar
 * plus its position, so update must run before the grid redraws for a new month.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.databinding.ViewCalendarCheckerBinding;
import com.youdao.cet.databinding.ViewCalendarGridItemBinding;
import com.youdao.cet.model.task.NewTaskBadgesInfo;
import com.youdao.cet.utils.DateUtil;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CalendarChecker extends FrameLayout {

    private final static String TAG = CalendarChecker.class.getSimpleName();

    private ViewCalendarCheckerBinding mBinding;

    private BaseAdapter mAdapter;
    /**
     * Badge image URLs keyed by day string; getView looks each cell up by its
     * DateUtil.taskTodayDate string, and a hit here takes precedence over every other icon state.
     */
    private Map<String, String> mSpecialBadges = new HashMap<String, String>();
    /**
     * Per-day sign flags using the same day keys; only an entry whose value is true counts as
     * signed.
     */
    private Map<String, Boolean> mHistorySigns = new HashMap<String, Boolean>();

    /**
     * Holds the device time until setData sets it from the server time, so today's highlight
     * follows info.getTime().
     */
    private Calendar mTodayCalendar;
    /**
     * The month on display; update moves it and the adapter uses it to count cells.
     */
    private Calendar mShowCalendar;
    /**
     * Date of the grid's first cell, recomputed by update.
     */
    private Calendar mFirstOfShowCalendar;

    /**
     * 缓存已经加载过数据的月份, 格式为yyyy年M月
     */
    private Set<String> mCacheDate;

    public CalendarChecker(Context context) {
        this(context, null);
    }

    public CalendarChecker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarChecker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The last argument attaches the inflated layout to this FrameLayout, so no addView call
        // is needed.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_calendar_checker, this, true);

        mTodayCalendar = Calendar.getInstance();
        mShowCalendar = Calendar.getInstance();
        mFirstOfShowCalendar = Calendar.getInstance();
        mCacheDate = new HashSet<String>();

        init();
    }

    private void init() {
        mBinding.ivPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "TaskDataPageLeft");
                update(-1);
            }
        });
        mBinding.ivNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "TaskDataPageRight");
                update(1);
            }
        });

        mAdapter = new CalendarAdapter();
        mBinding.gridView.setAdapter(mAdapter);
    }

    /**
     * 点击翻页时，更新界面
     *
     * @param amount 要增加或减少的月份
     */
    private void update(int amount) {
        // Calendar.add rolls the year and clamps the day: January 2024 minus one month gives
        // December 2023, and 31 March minus one gives 29 February 2024.
        mShowCalendar.add(Calendar.MONTH, amount);
        mBinding.tvDate.setText(getDate(mShowCalendar));

        // 日历第一格的日期: 本月1日所在那一周的周日
        mFirstOfShowCalendar.setTime(mShowCalendar.getTime());
        mFirstOfShowCalendar.set(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this is the count of leading
        // cells from the month before; if the 1st is a Wednesday (4), the start moves back 3 days.
        int firstDate = mFirstOfShowCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        mFirstOfShowCalendar.add(Calendar.DATE, -firstDate);

        // 如果这两个月的数据中有任意一个没有加载过, 就先去加载数据再更新界面
        boolean updated = false;
        if (!mCacheDate.contains(getDate(mShowCalendar))) {
            updated = true;
            // A clone is passed because the request callback keeps this calendar, while
            // mShowCalendar keeps changing as the user pages.
            loadData((Calendar) mShowCalendar.clone());
        }
        // Leading cells show days of the previous month, so that month's badges and signs are
        // needed too.
        if (firstDate > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mShowCalendar.getTime());
            calendar.add(Calendar.MONTH, -1);
            if (!mCacheDate.contains(getDate(calendar))) {
                updated = true;
                loadData(calendar);
            }
        }
        // A started load refreshes the grid in its own callback, so the grid is refreshed here
        // only when nothing was fetched.
        if (!updated) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getDate(Calendar calendar) {
        // Produces the mCacheDate key for a month, for example "2024年3月".
        return DateFormat.format("yyyy年M月", calendar).toString();
    }

    /**
     * Matches on year and day of year, so the time of day is ignored.
     */
    private boolean isToday(Calendar calendar) {
        return calendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == mTodayCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Fetches one month. Only a parsed reply with err 0 marks the month as cached and merges its
     * data, so a month whose request fails is requested again on a later update. The grid is
     * refreshed in every case.
     */
    private void loadData(final Calendar calendar) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {

            @Override
            public String getURL() {
                // Calendar.MONTH is zero-based, so March (2) is sent as 3.
                return String.format(HttpConsts.URL_TASK_STUDY_CALENDAR, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Sends the logged-in user's cookie header with the request.
                return YDUserManager.getInstance(getContext()).getCookieHeader();
            }

        }, new VolleyManager.Listener<String>() {

            @Override
            public void onSuccess(String string) {
                Logcat.d(TAG, string);
                NewTaskBadgesInfo info = YJson.getObj(string, NewTaskBadgesInfo.class);
                // getObj's result can be null, and this check guards against that.
                if (info != null && info.getErr() == 0) {
                    mCacheDate.add(getDate(calendar));
                    mSpecialBadges.putAll(TaskManager.getInstance(getContext()).listBadgesDateMap(info.getBadges()));
                    mHistorySigns.putAll(TaskManager.getInstance(getContext()).listSignsToDateMap(info.getSigns()));
                }
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(VolleyError error) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces both maps instead of merging into them. Marking the shown month as cached keeps
     * update(0) from fetching it again, but the previous month is still fetched when the grid has
     * leading cells.
     */
    public void setData(NewTaskBadgesInfo info) {
        mSpecialBadges = TaskManager.getInstance(getContext()).listBadgesDateMap(info.getBadges());
        mHistorySigns = TaskManager.getInstance(getContext()).listSignsToDateMap(info.getSigns());

        mTodayCalendar.setTimeInMillis(info.getTime());
        mShowCalendar.setTimeInMillis(info.getTime());
        mCacheDate.add(getDate(mShowCalendar));
        update(0);
    }

    private class CalendarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Enough rows of seven days to hold the whole shown month, counted from mFirstOfShowCalendar.
            Calendar first = (Calendar) mShowCalendar.clone();
            first.set(Calendar.DATE, 1);
            int cells = first.get(Calendar.DAY_OF_WEEK) - 1 + mShowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            return (cells + 6) / 7 * 7;
        }

        @Override
        public Object getItem(int position) {
            // The cell's date is not stored as an item; getView works it out from the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled cell and its binding when one is given, and inflates a new one
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_calendar_grid_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 0 is the Sunday in mFirstOfShowCalendar, and each later position is one day
            // further on.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mFirstOfShowCalendar.getTime());
            calendar.add(Calendar.DATE, position);
            holder.binding.tvDay.setText(String.valueOf(calendar.get(Calendar.DATE)));
            if (isToday(calendar)) {
                holder.binding.tvDay.setTextColor(getResources().getColor(R.color.task_color_green));
            } else {
                // Gray depends on today's month, not on the shown month, so when paging away from
                // today every cell except today's is light gray.
                if (calendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)) {
                    holder.binding.tvDay.setTextColor(getResources().getColor(R.color.task_color_gray));
                } else {
                    holder.binding.tvDay.setTextColor(getResources().getColor(R.color.task_color_light_gray));
                }
            }
            // 设置icon
            holder.binding.ivBadgeIcon.setVisibility(View.VISIBLE);
            String date = DateUtil.taskTodayDate(calendar.getTime().getTime());
            // The URL is reset first because convertView may be a recycled cell that still holds
            // another day's image URL.
            holder.binding.ivBadgeIcon.setImageUrl(null, VolleyManager.getInstance().getImageLoader());
            if (mSpecialBadges.containsKey(date)) {
                holder.binding.ivBadgeIcon.setImageUrl(mSpecialBadges.get(date), VolleyManager.getInstance().getImageLoader());
            } else if (calendar.getTimeInMillis() > mTodayCalendar.getTimeInMillis()) {
                holder.binding.ivBadgeIcon.setVisibility(View.INVISIBLE);
            } else if (mHistorySigns.containsKey(date) && mHistorySigns.get(date)) {
                holder.binding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_got);
            } else if (isToday(calendar)) {
                holder.binding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_today_not_get);
            } else {
                holder.binding.ivBadgeIcon.setDefaultImageResId(R.drawable.ic_badge_not_get);
            }

            holder.binding.ivBadgeIcon.requestLayout();

            return convertView;
        }

        /**
         * Keeps the data binding for a grid cell, stored as the view's tag.
         */
        class ViewHolder {
            ViewCalendarGridItemBinding binding;

            public ViewHolder(View convertView) {
                binding = (ViewCalendarGridItemBinding) DataBindingUtil.bind(convertView);
            }
        }

    }
}

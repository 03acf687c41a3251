/*
 * Date helpers built on the device's default calendar and time zone. Several methods pack dates
 * into ints as yyyyMMdd or yyyyMMddHH and do day arithmetic on those ints by hand. The rest format
 * millisecond timestamps into display strings, or turn a yyyyMMdd string back into a timestamp.
 */
package com.youdao.cet.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Milliseconds in 24 hours, computed in long arithmetic because of the cast.
     */
    public final static long DAY_MILLS = (long)1000*60*60*24;

    public static int getCurDateByInt() {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; day 5 of March in year Y packs to Y*10000 +
        // 305.
        int date = ((c.get(Calendar.YEAR) * 10000) + (c.get(Calendar.MONTH) + 1) * 100 + c
                .get(Calendar.DAY_OF_MONTH));
        return date;
    }

    public static String getCurDate() {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        int date = ((c.get(Calendar.YEAR) * 10000) + (c.get(Calendar.MONTH) + 1) * 100 + c
                .get(Calendar.DAY_OF_MONTH));
        return String.valueOf(date);
    }

    /* 返回当天日期和小时的整型表示 yyyyMMddHH*/
	public static int getCurDateAndHourByInt() {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // Same packing with the hour appended: hour 14 on day 5 of March in year Y gives Y*1000000
        // + 30514. The value stays within int range through year 2147.
        int date = ((c.get(Calendar.YEAR) * 1000000) + (c.get(Calendar.MONTH) + 1) * 10000 + c
                .get(Calendar.DAY_OF_MONTH) * 100 + c.get(Calendar.HOUR_OF_DAY));
        return date;
    }

    // 获得当前星期几，从1到7（周一为1，周日为7）
    public static int getCurWeekDayByInt() {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Subtracting one gives Monday 1, and
        // Sunday's resulting 0 is mapped to 7.
        int w = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (w <= 0) {
            w = 7;
        }
        return w;
    }

    /**
     * 如果为0说明不足7天
     *
     * @param today
     * @return
     */
    public static int getLastSevenDay(int today) {
        int lastSevenDay = 0;
        if (today <= 7) {
            return lastSevenDay; // 不足7天
        }
        int year = today / 10000;
        int month = (today - (year * 10000)) / 100;
        int day = today % 100;
        if (day >= 7) { // 本月份不用拆分
            // The result is the first of the seven days ending today, so day 15 gives day 9.
            lastSevenDay = today - 6;
        } else {
            if (month == 3) {
                // 区分闰年和平年
                if (year % 4 == 0) { // 闰年 29天
                    // Otherwise the window starts in the previous month. Day 3 of March in a year
                    // divisible by 4 gives February day 3 + 23 = 26, and February 26 to 29 plus
                    // March 1 to 3 make seven days.
                    lastSevenDay = year * 10000 + 200 + (day + 23);
                } else {
                    lastSevenDay = year * 10000 + 200 + (day + 22);
                }
            } else if (month == 1) { // 一月份，直接去上年12月份。
                // Day 2 of January gives December day 27 of the previous year. The branches below
                // use day + 24 after 30-day months and day + 25 after 31-day ones.
                lastSevenDay = (year - 1) * 10000 + 1200 + (day + 25);
            } else if ((month == 5) || (month == 7) || (month == 10) || (month == 12)) {
                // 上个月30天（5,7,10,12月份，除1月以外）
                lastSevenDay = year * 10000 + (month - 1) * 100 + (day + 24);
            } else {
                // 平常月份
                lastSevenDay = year * 10000 + (month - 1) * 100 + (day + 25);
            }
        }

        return lastSevenDay;
    }

    public static boolean isYesterday(int date) {
        int today = DateUtil.getCurDateByInt();
        // Zero, and any date from today on, are never yesterday; otherwise the date must equal
        // getYesterday of today.
        if(date == 0 || date >= today) {
            return false;
        }

        int yesterday = DateUtil.getYesterday(today);
        if(yesterday == date) {
            return true;
        }

        return false;
    }

    /**
     * 返回当前日期的昨天日期。
     * 如果为0说明日期无效
     *
     * @param today  当前日期
     * @return 昨天日期
     */
    public static int getYesterday(int today) {
        if(today <= 0) {
            return 0;
        }

        int yesterday = 0;
        int year = today / 10000;
        int month = (today - (year * 10000)) / 100;
        int day = today % 100;
        if (day >= 2) { // 本月份不用拆分
            yesterday = today - 1;
        } else {
            if (month == 3) {
                // 区分闰年和平年
                if (year % 4 == 0) { // 闰年 29天 when day is 1, then return 29
                    // Day 1 steps back to the last day of the previous month. March 1 goes to
                    // February 29 when the year is divisible by 4, else to February 28, and
                    // January 1 goes to December 31 of the prior year.
                    yesterday = year * 10000 + 200 + 29;
                } else {
                    yesterday = year * 10000 + 200 + 28;
                }
            } else if (month == 1) { // 一月份，直接去上年12月份。
                yesterday = (year - 1) * 10000 + 1200 + 31;
            } else if ((month == 5) || (month == 7) || (month == 10) || (month == 12)) {
                // 上个月30天（5,7,10,12月份，除1月以外）
                yesterday = year * 10000 + (month - 1) * 100 + 30;
            } else {
                // 平常月份
                yesterday = year * 10000 + (month - 1) * 100 + 31;
            }
        }

        return yesterday;
    }

    /**
     * 自动更新的时间显示规则
     *
     * @return
     */
    public static String getAsyncTimeSpan(long lastTime) {
        // Returns null for a non-positive time, and below for a time in the future.
        if (lastTime <= 0) {
            return null;
        }

        long now = System.currentTimeMillis() ;
        long time = now - lastTime;

        if(time < 0) {
            return null;
        }

        // second holds whole minutes elapsed. Under 2 reads as just updated, 2 to 60 as minutes,
        // then hours up to 24, then days below 30, and otherwise one month.
        long second = time / 60000;
        if (second < 2) {
            return "刚刚更新";
        } else if (second > 1) {
            if (second > 60) {
                // Integer division truncates: 90 minutes shows 1 hour, and 1500 minutes gives hour
                // 25, which passes 24 and shows 1 day.
                long hour = second / 60;
                if (hour > 24) {
                    long day = hour / 24;
                    if (day < 30) {
                        return day + "天前更新";
                    } else {
                        return "一个月前更新";
                    }
                } else {
                    return hour + "小时前更新";
                }
            } else {
                return second + "分钟前更新";
            }
        }

        return null;
    }

    /**
     * 时间戳转换成人类能看懂的时间
     * @return
     */
    public static String timestamp2DateTime(long timestamp) {
        // A new formatter is built on each call, using the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    public static String getDateTime(long timestamp){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("yyyy-MM-dd HH:mm", cal) + "";
    }

    public static String getDate(long timestamp){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("yyyy-MM-dd", cal) + "";
    }

    public static String getDateWeek(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        String week = "星期";

        // The DAY_OF_WEEK number, from Sunday 1 to Saturday 7, picks the Chinese weekday
        // character, which is appended to a month-day label.
        switch(String.valueOf(cal.get(Calendar.DAY_OF_WEEK))){
            case "1": week+="天";break;
            case "2": week+="一";break;
            case "3": week+="二";break;
            case "4": week+="三";break;
            case "5": week+="四";break;
            case "6": week+="五";break;
            case "7": week+="六";break;
            default:
                break;
        }
        return DateFormat.format("M月d日", cal) + week;
    }

    public static int dayOfWeek(long timestamp) {
        // Android 传统： 1-星期天 2-星期1 3-星期2 4-星期3 5-星期4 6-星期5 7-星期6   改成 0-星期1  1-星期2 ... 6-星期天
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int day =  cal.get(Calendar.DAY_OF_WEEK);
        // Shifts Sunday-first 1..7 to Monday-first 0..6: Monday 2 becomes 0 and Sunday 1 becomes
        // 6.
        return day == 1 ? 6 : day - 2;
    }

    public static String dayOfWeekInDate(long timestamp, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // Calendar.add rolls across month and year ends, so an offset of 1 from the last day of
        // December gives 1.1.
        cal.add(Calendar.DATE,offset);
        return DateFormat.format("M.d", cal) + "";
    }

    //生成当前日期的字符串，yyyyMMdd格式
    public static String taskTodayDate(long timestamp) {
        return taskDateOffset(timestamp, 0);
    }
    //生成当前日期增加某天后的日期字符串，yyyyMMdd格式
    public static String taskDateOffset(long timestamp, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        cal.add(Calendar.DATE, offset);
        return DateFormat.format("yyyyMMdd", cal) + "";

    }

    public static long taskUpdateDateTime(String date) {
        long time = 0;
        // Appends 040001 so the parse yields 04:00:01 local time on that date; a parse failure is
        // logged, and 0 is returned.
        String str = date + "040001";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date datetime = dateFormat.parse(str);
            time = datetime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }
}

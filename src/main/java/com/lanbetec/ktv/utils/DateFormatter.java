/*
 * Turns timestamps into display strings: fixed patterns, a relative form counting back from now,
 * and a smart form that switches to a date once the gap passes a day or the year differs. Every
 * comparison uses the current clock and the default time zone.
 */
package com.lanbetec.ktv.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    /**
     * These shared SimpleDateFormat instances keep mutable state, so concurrent use needs outside
     * synchronization. Chinese characters in a pattern are not pattern letters and are copied
     * through literally, as in 今天 14:05.
     */
    public static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    public static SimpleDateFormat monthDayTimeFormatB = new SimpleDateFormat("MM-dd HH:mm");

    public static SimpleDateFormat todayTimeFormat = new SimpleDateFormat("今天 HH:mm");
    public static SimpleDateFormat yesterdayTimeFormat = new SimpleDateFormat("昨天 HH:mm");
    /**
     * 24 * 60 * 60 * 1000 milliseconds, one day.
     */
    private static long dayMillis = 86400000;

    public static String formatTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * 相对时间
     *
     * @param date
     * @return
     */
    public static String formatRelativeTime(Date date) {
        if (date == null) {
            return null;
        }
        long time = new Date().getTime() - date.getTime();
        // Gaps over 31 days (2,678,400,000 ms) get the full timestamp.
        if (time > 12 * 31 * 24 * 60 * 60 * 1000L || time > 31 * 24 * 60 * 60 * 1000L) {
            // 超过1个月的格式化具体时间 ：2016-05-30 17:40:22
            return formatTime(date.getTime(), "yyyy-MM-dd HH:mm:ss");
        } else {
            // The tests are strictly greater, so exactly 86,400,000 ms falls to the hour branch
            // and prints 24个小时前, while 90,000,000 ms prints 1天前. A future date gives a negative
            // gap and prints 刚刚.
            if (time > 86400000) {
                long d_days = time / 86400000;
                return d_days + "天前";
            } else if (time > 3600000) {
                long d_hours = time / 3600000;
                return d_hours + "个小时前";
            } else if (time > 60000) {
                long d_mins = time / 60000;
                return d_mins + "分钟前";
            } else {
                return "刚刚";
            }
        }
    }

    /**
     * 智能时间
     *
     * @param date
     * @return
     */
    public static String formatSmartTime(Date date) {
        if (date == null) {
            return null;
        }
        Date now = new Date();
        long time = now.getTime() - date.getTime();
        // The year is checked first, so a time ten minutes before midnight at year end, viewed ten
        // minutes later, prints the full date rather than minutes.
        if (!isSameYear(now, date)) {
            // 不是同一年的格式化具体时间 ：2016年05月30日
            return formatTime(date.getTime(), "yyyy年MM月dd日");
        } else {
            if (time > 86400000) {
                return formatTime(date.getTime(), "MM月dd日");
            } else if (time > 3600000) {
                long d_hours = time / 3600000;
                return d_hours + "小时前";
            } else if (time > 60000) {
                long d_mins = time / 60000;
                return d_mins + "分钟前";
            } else {
                return "刚刚";
            }
        }
    }

    private static boolean isSameYear(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
    }

    /**
     * 是否是同一天
     */
    public static boolean isToday(long millTime) {
        final Date date1 = new Date(millTime);
        final Date date2 = new Date();
        // Deprecated Date getters compare calendar year, month and day in the default time zone,
        // so 00:00 and 23:59 on the same day both count.
        if (date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth()
                && date1.getDate() == date2.getDate()) {
            return true;
        }
        return false;
    }

    public static boolean isGapOver5Min(long formerTime, long currentTime) {
        if (currentTime - formerTime > 0) {
            // The threshold is 5 * 60 = 300 in whatever unit both arguments share, so it means
            // five minutes only for seconds; equal or backward times return false.
            if ((currentTime - formerTime) > 5 * 60) {
                return true;
            }
        }
        return false;
    }

}

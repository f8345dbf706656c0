/*
 * Converts a moment to a Chinese lunar date through android.icu's ChineseCalendar once, in the
 * constructor, and formats the stored month, day and leap flag as Chinese text.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import java.util.Calendar;

/**
 * Today's date in the Chinese lunar calendar, as shown on the lock screen (for example 腊月廿三).
 */
public class ChineseCalendar {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int lunarMonth;
    private final int lunarDay;
    private final boolean leapMonth;

    public ChineseCalendar() {
        this(Calendar.getInstance().getTimeInMillis());
    }

    public ChineseCalendar(long timeMillis) {
        android.icu.util.ChineseCalendar calendar = new android.icu.util.ChineseCalendar();
        calendar.setTimeInMillis(timeMillis);
        // ICU months are zero-based; adding 1 gives 1 to 12, and MONTHS is then read at lunarMonth
        // - 1.
        lunarMonth = calendar.get(android.icu.util.ChineseCalendar.MONTH) + 1;
        lunarDay = calendar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        leapMonth = calendar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    public String getLunarDateText() {
        // Example: month 12, day 23, not leap gives MONTHS[11] + "月" + "廿三".
        return (leapMonth ? "闰" : "") + MONTHS[lunarMonth - 1] + "月" + getDayText(lunarDay);
    }

    private static String getDayText(int day) {
        // Multiples of ten must be handled here, because day % 10 - 1 would be -1 and index DIGITS
        // out of range.
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // For 23: DAY_PREFIX[23 / 10 = 2] is "廿" and DIGITS[23 % 10 - 1 = 2] is "三".
        return DAY_PREFIX[day / 10] + DIGITS[day % 10 - 1];
    }
}

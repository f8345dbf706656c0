/*
 * Small static helpers that print the current time with the pattern "yyyy-MM-dd HH:mm:ss", regroup
 * an eight-digit date string with dots, and read the last two digits of a number string as its
 * decimal part.
 */
package com.zaltatro.android.ringtone.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * One shared formatter serves every call to currentTime.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static String currentTime() {
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * long 类型 转换为时间
     *
     * @param dateLong 时间格式为long类型 （yyyyMMdd） 如：20140922
     */
    public static String formatDate(String dateLong) {
        // Characters 0–3, 4–5 and 6–7 are joined with dots, and anything past eight characters is
        // dropped. Shorter input makes substring throw.
        StringBuffer sb = new StringBuffer();
        sb.append(dateLong.substring(0, 4) + ".");
        sb.append(dateLong.substring(4, 6) + ".");
        sb.append(dateLong.substring(6, 8));
        return sb.toString();
    }

    /**
     * 将末两位作为小数部分
     *
     * @param time 如：4201 --> 42.01
     */
    public static Float parseFraction(String time) {
        StringBuffer sb = new StringBuffer();
        int t = Integer.parseInt(time);
        // For example, "4201" splits into "42" and "01", giving 42.01. Below 100 the text is
        // appended after "0.", so "5" gives 0.5 while "05" gives 0.05. Non-numeric text throws
        // NumberFormatException.
        if (t >= 100) {
            sb.append(time.substring(0, time.length() - 2) + ".");
            sb.append(time.substring(time.length() - 2, time.length()));
        } else {
            sb.append("0.");
            sb.append(time);
        }
        return Float.parseFloat(sb.toString());
    }
}

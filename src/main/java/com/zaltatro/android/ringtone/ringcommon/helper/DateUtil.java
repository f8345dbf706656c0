/*
 * Formats and parses date strings for display. It shares static patterns and builds a today,
 * yesterday or full-date label. It also makes a Chinese relative "time ago" label, mm:ss
 * durations, and null-returning parses with a caller's pattern. formatDateForDisplay and
 * formatTimeAgo expect input in "yyyy-MM-dd HH:mm:ss" and compare it with the device clock.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	public static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat monthDayHourMinuteFormat = new SimpleDateFormat("MM-dd HH:mm");
	public static SimpleDateFormat monthDayMinuteFormat = new SimpleDateFormat("MM-dd HH:mm");
	public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	/**
	 * The Chinese characters are not pattern letters, so they print as they are in front of the
	 * hour and minute.
	 */
	public static SimpleDateFormat yesterdayHourMinuteFormat = new SimpleDateFormat("昨天 HH:mm");
	/**
	 * Equals 86,400,000 milliseconds.
	 */
	private static long millisPerDay = 24 * 1000 * 60 * 60;

	public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

	public static SimpleDateFormat timeHourMinuteFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dateHourMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat yesterdayPrefixFormat = new SimpleDateFormat("昨天 ");

	/**
	 * Current local time as 14 digits with no separators.
	 */
	public static String currentDateTime() {
		Date date = new Date();
		return compactDateTimeFormat.format(date);
	}

	/**
	 * Compares the year, month and day fields of the parsed time with now. Same day gives "HH:mm".
	 * Same month and exactly one day earlier gives "昨天 HH:mm". Anything else gives "yyyy/MM/dd
	 * HH:mm". Yesterday is recognized only within the same month, so the last day of the previous
	 * month shows the full date.
	 */
	public static String formatDateForDisplay(String nsDateString) {
		Date ndate = null;
		Date sdate = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			ndate = formatter.parse(nsDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdate = new Date();
		if (ndate.getYear() == sdate.getYear()) {
			if (ndate.getMonth() == sdate.getMonth()) {
				if (ndate.getDate() == sdate.getDate()) {
					return hourMinuteFormat.format(ndate);
				} else {
					if ((sdate.getDate() - ndate.getDate()) == 1) {
						return yesterdayHourMinuteFormat.format(ndate);
					} else {
						return slashDateTimeFormat.format(ndate);
					}
				}
			} else {
				return slashDateTimeFormat.format(ndate);
			}
		} else {
			return slashDateTimeFormat.format(ndate);
		}
	}

	/**
	 * Both strings are parsed with "yyyy-MM-dd", and parsing stops at the end of that pattern, so
	 * any time after the date is ignored. Two stamps on the same day at different hours compare
	 * equal. Empty or null input returns false, and text that doesn't parse throws ParseException.
	 */
	public static boolean isSameDay(String date1, String date2) throws ParseException {
		if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
			return false;
		}
		String date1Str = dateFormat.format(dateFormat.parse(date1));
		String date2Str = dateFormat.format(dateFormat.parse(date2));
		return date1Str.equals(date2Str);
	}

	/**
	 * Takes whole seconds: 125 gives "02:05" and 45 gives "00:45". Minutes are padded to two
	 * digits but not capped, so 6000 gives "100:00".
	 */
	public static String formatDuration(int duration) {
		int min = (duration / 60);
		int sec = (duration % 60);
		if (min > 0) {
			return String.format("%02d", min) + ":" + String.format("%02d", sec);
		} else {
			return "00:" + String.format("%02d", duration);
		}
	}

	public static String formatTimeAgo(String value) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nsDate = null;
		try {
			nsDate = formatter.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Elapsed milliseconds from the parsed time to now. A time in the future is negative,
		// falls into the first branch and shows as "1秒前" because of the minimum of 1.
		long diffValue = new Date().getTime() - nsDate.getTime();

		String formattedString = "";
		// The thresholds run under a minute for seconds, under 45 minutes for minutes, under 24
		// hours for hours, under 48 hours for "昨天", and under 30 days for days. Under 336 days
		// shows 30-day months, and anything longer shows 365-day years. Each unit is truncated,
		// and a zero count shows as 1, so 50 minutes shows "1小时前".
		if (diffValue < 1000 * 60) {
			long sec = toSeconds(diffValue);
			formattedString = (sec > 0 ? sec : 1) + "秒前";
		} else if (diffValue < 1000 * 60 * 45) {
			long min = toMinutes(diffValue);
			formattedString = (min > 0 ? min : 1) + "分钟前";
		} else if (diffValue < 1000 * 60 * 60 * 24) {
			long hr = toHours(diffValue);
			formattedString = (hr > 0 ? hr : 1) + "小时前";
		} else if (diffValue < 1000 * 60 * 60 * 24 * 2) {
			formattedString = "昨天";
		} else if (diffValue < 1000L * 60 * 60 * 24 * 30) {
			long dy = toDays(diffValue);
			formattedString = (dy > 0 ? dy : 1) + "天前";
		} else if (diffValue < 1000L * 60 * 60 * 24 * 336) {
			long m = toMonths(diffValue);
			formattedString = (m > 0 ? m : 1) + "月前";
		} else {
			long y = toYears(diffValue);
			formattedString = (y > 0 ? y : 1) + "年前";
		}

		return formattedString;
	}

	/**
	 * The unit helpers chain truncating divisions, so each unit rounds down from the one before
	 * it.
	 */
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(long date) {
		return toDays(date) / 365L;
	}

	// Dates of server records.

	/** The date of the text in the pattern, or null when it doesn't parse. */
	public static Date parse(String text, String pattern) {
		// Null text returns null instead of throwing, and each call builds its own formatter with
		// Locale.CHINA.
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date parseDate(String text, String pattern) {
		// Same result as parse, including null for null or unparsable text.
		return parse(text, pattern);
	}

	/** Now, as "yyyyMMddHHmmss". */
	public static String getDateTimeString() {
		// Same layout as currentDateTime, but it uses a new formatter with Locale.CHINA instead of
		// the shared instance.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}

/*
 * Keeps alarm and charging-lock-screen settings in CommonPrefs and schedules one alarm broadcast
 * to AlarmScreenReceiver from them. Setters that change timing call refreshAlarm: setAlarmEnabled
 * when turning on, setRepeatDays always, setWeekDays only when the alarm is on. refreshAlarm
 * cancels the pending alarm, computes the next trigger from the stored hour, minute, tone flag and
 * comma-separated weekday list, schedules it and saves the time under colockTimeKey. cancelAlarm
 * fills the shared static AlarmManager and PendingIntent on first use, and refreshAlarm calls it
 * first, so those fields exist before they are used.
 */
package com.zaltatro.android.ringtone.colorring;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.mRecvier.AlarmScreenReceiver;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import java.util.Calendar;
import java.util.TimeZone;

public class RingtoneSettings {

    /**
     * Shared by cancelAlarm and refreshAlarm; set once by cancelAlarm and reused afterwards.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    /**
     * Turning the alarm on schedules the next alarm; turning it off cancels the alarm and resets
     * the stored time to 0.
     */
    public static void setAlarmEnabled(Context context, boolean enabled) {
        CommonPrefs.saveBoolean(context, PrefKeys.alarmSwitchRingtoneKey, enabled);
        if (enabled) {
            refreshAlarm(context);
        } else {
            cancelAlarm(context);
        }
    }

    public static boolean isAlarmEnabled(Context context) {
        return CommonPrefs.getBoolean(context, PrefKeys.alarmSwitchRingtoneKey);
    }

    /**
     * Always reschedules, whether or not the alarm is on.
     */
    public static void setRepeatDays(Context context, int value) {
        CommonPrefs.saveInt(context, PrefKeys.colockHourNameKey, value);
        refreshAlarm(context);
    }

    /**
     * Stored under colockHourNameKey with default 7; computeNextAlarmTime uses this value as the
     * alarm hour, and as the base hour when the five-minute mode rolls past the hour.
     */
    public static int getRepeatDays(Context context) {
        return CommonPrefs.getIntOrDefault(context, PrefKeys.colockHourNameKey, 7);
    }

    /**
     * Written by computeNextAlarmTime in the five-minute mode and read back there as the hour.
     */
    public static void setAlarmHour(Context context, int value) {
        CommonPrefs.saveInt(context, PrefKeys.fiveColockHourNameKey, value);
    }

    public static int getAlarmHour(Context context) {
        return CommonPrefs.getInt(context, PrefKeys.fiveColockHourNameKey);
    }

    /**
     * Writes colockMinsNameKey, which getSnoozeMinutes reads with default 30.
     */
    public static void setAlarmMinute(Context context, int value) {
        CommonPrefs.saveInt(context, PrefKeys.colockMinsNameKey, value);
    }

    /**
     * Reads fiveColockMinsNameKey, the key setCurrentMinute writes.
     */
    public static int getAlarmMinute(Context context) {
        return CommonPrefs.getInt(context, PrefKeys.fiveColockMinsNameKey);
    }

    public static void setCurrentMinute(Context context, int value) {
        CommonPrefs.saveInt(context, PrefKeys.fiveColockMinsNameKey, value);
    }

    /**
     * Used as the alarm minute whenever the tone flag is not "1".
     */
    public static int getSnoozeMinutes(Context context) {
        return CommonPrefs.getIntOrDefault(context, PrefKeys.colockMinsNameKey, 30);
    }

    public static void setAlarmMessage(Context context, String message) {
        CommonPrefs.saveString(context, PrefKeys.colockRingtonePathKey, message);
    }
    public static void setSnoozeMinutes(Context context, int minutes) {
        CommonPrefs.saveInt(context, PrefKeys.colockRingtoneIdKey, minutes);
    }


    /**
     * Reschedules only while the alarm is on.
     */
    public static void setWeekDays(Context context, String value) {
        CommonPrefs.saveString(context, PrefKeys.colockRepeatWeeksNameKey, value);
        if (isAlarmEnabled(context)) {
            refreshAlarm(context);
        }
    }

    /**
     * Comma-separated weekdays in Calendar numbering, 1 for Sunday through 7 for Saturday; an
     * entry "0" makes computeNextAlarmTime pick the next time the hour and minute come round,
     * whatever the weekday.
     */
    public static String getWeekDays(Context context) {
        return CommonPrefs.getStringOrDefault(context, PrefKeys.colockRepeatWeeksNameKey, "0");
    }

    public static void setAlarmTitle(Context context,String value) {
        CommonPrefs.saveString(context, PrefKeys.colockRingtoneNameKey, value);
    }

    public static String getAlarmTitle(Context context) {
        return CommonPrefs.getStringOrDefault(context, PrefKeys.colockRingtoneNameKey, "");
    }

    public static void setAlarmSlot(Context context,String value) {
        CommonPrefs.saveString(context, PrefKeys.colockRingtoneTypeKey, value);
    }

    public static String getAlarmSlot(Context context) {
        return CommonPrefs.getStringOrDefault(context, PrefKeys.colockRingtoneTypeKey, "0");
    }

    public static void setAlarmTone(Context context,String value) {
        CommonPrefs.saveString(context, PrefKeys.colockRingtoneTipKey, value);
    }

    /**
     * The value "1" switches computeNextAlarmTime into its five-minute mode.
     */
    public static String getAlarmTone(Context context) {
        return CommonPrefs.getStringOrDefault(context, PrefKeys.colockRingtoneTipKey, "0");
    }

    /**
     * Position of the chosen ring in the system alarm list (play type "0").
     */
    public static void setRingPosition(Context context, int position) {
        CommonPrefs.saveInt(context, "colock_ringtone_position", position);
    }

    /**
     * Records that the user picked another alarm ring since the alarm was last set.
     */
    public static void markAlarmRingChanged(Context context) {
        CommonPrefs.saveBoolean(context, "colock_ringtone_changed", true);
    }

    public static String getAlarmMessage(Context context) {
        return CommonPrefs.getString(context, PrefKeys.colockRingtonePathKey);
    }

    /**
     * cancelAlarm runs first, both to drop the old alarm and to create the cached manager and
     * intent used below.
     */
    public static void refreshAlarm(Context context) {
        cancelAlarm(context);
        long startTime = computeNextAlarmTime(context);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(startTime);
        // From API 21 setAlarmClock registers a user-visible alarm clock, from KitKat setExact is
        // used, and older levels use set, which is exact there.
        if (Build.VERSION.SDK_INT >= 21) {
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(startTime, alarmIntent);
            alarmManager.setAlarmClock(info, alarmIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, alarmIntent);
        }
        // cancelAlarm resets this saved time to 0.
        CommonPrefs.saveLong(context,PrefKeys.colockTimeKey,startTime);
    }
       /**
        * Returns the next trigger time in epoch milliseconds and may write the five-minute-mode
        * hour and minute as a side effect.
        */
       private static long computeNextAlarmTime(Context context) {
        int minute;
        int hour;
        // Five-minute mode adds 5 to the stored minute; for example 58 gives a total of 63, so the
        // minute becomes 3 and the hour is saved as the colockHourNameKey hour plus 1, while 20
        // gives 25 and the stored hour is kept.
        if("1".equals(getAlarmTone(context))){
            /*5分钟的计算*/
            int total = getAlarmMinute(context)+5;
            minute = total%60;
            int temp = total/60;
            if(temp>0){
                setAlarmHour(context,getRepeatDays(context)+temp);
            } else {
                minute = total;
            }
            hour = getAlarmHour(context);
            // Keeps the hour in 0 to 23, so 24 becomes 0.
            if(hour>23) {
                hour = hour % 24;
            }
            // The new minute is saved, so the next call in this mode adds another 5 to it.
            setCurrentMinute(context,minute);
        }else{
            minute =  getSnoozeMinutes(context);
            hour = getRepeatDays(context);
        }
        Logger.logDebugTagged("mytest","hour-->"+hour);
        Logger.logDebugTagged("mytest","minute-->"+minute);
        Calendar calendar = Calendar.getInstance();
        String weeksString = getWeekDays(context);
        String[] weeks = weeksString.split(",");
        int dayOfYear = calendar.get(Calendar.YEAR);
        int d = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DATE);


        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int Index = -1;
        // Entries are scanned in order: a "0" before today's entry returns today at the set time,
        // or tomorrow if that time has passed (at 8:00 a 7:30 alarm goes to tomorrow 7:30), while
        // finding today's weekday records its index.
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i].equals("0") ) {
                calendar.set(dayOfYear, d, dayOfMonth, hour, minute, 0);
                long startTime = calendar.getTimeInMillis();
                if (startTime <= System.currentTimeMillis()) {
                    startTime += (1000 * 60 * 60 * 24);
                }
                return startTime;
            } else if (weeks[i].equals( String.valueOf(dayOfWeek))) {
                    /*如果是今天天*/
                Index =i;
                break;

            }
        }
        int addDay = 0;
        /*如果选中的天今天或是已过，就算下一周的时间*/
        calendar.set(dayOfYear, d, dayOfMonth, hour, minute, 0);
        // Today's date at the chosen hour and minute, with seconds set to 0 and milliseconds left
        // as read from the current time.
        long startTime = calendar.getTimeInMillis();

        // Today is not in the list, so the alarm goes to the first listed day after today, or to
        // an entry of 1 (Sunday, which the repeat page saves last), or wraps to the first entry.
        if (Index == -1) {
            for (int i = 0; i < weeks.length; i++) {
                if (Integer.valueOf(weeks[i]) > dayOfWeek||Integer.parseInt(weeks[i])==1){
                    Index = i;
                    break;
                }

            }
            if (Index == -1) {
                // With no later day and no Sunday, the alarm wraps to the first entry; on Friday
                // (6) the list "2,3" gives 7 - 6 + 2 = 3 days, which lands on Monday.
                addDay = daysUntilWeekday(dayOfWeek, Integer.parseInt(weeks[0]));
            }else{
                // On Tuesday (3) the list "5" gives 2 days, while the list "1,2" picks Sunday and
                // gives 7 - 3 + 1 = 5 days.
                addDay = daysUntilWeekdayInList(dayOfWeek, Integer.parseInt(weeks[Index]),Integer.parseInt(weeks[Index]));
            }
        } else {
            // Today is listed, so today stands while the time is still ahead; otherwise the next
            // entry is used, wrapping after the last one. On Wednesday (4) the list "2,4,6" gives
            // 2 days, and the list "4" alone gives 7.
            if (startTime <= System.currentTimeMillis()) {
                if (Index == weeks.length - 1) {
                    addDay = daysUntilWeekday(dayOfWeek, Integer.parseInt(weeks[0]));
                } else {
                    addDay = daysUntilWeekday(dayOfWeek, Integer.parseInt(weeks[Index + 1]));
                }
            }
        }
        // The 1000L keeps the product in long arithmetic; an addDay of 0 leaves today's time.
        startTime += (1000L * 60 * 60 * 24 * addDay);
        return startTime;
    }

    /**
     * The same receiver, action, request code 0 and FLAG_UPDATE_CURRENT are used every time, so
     * every call refers to the one pending broadcast that cancel removes, and the stored time is
     * reset to 0.
     */
    public static void cancelAlarm(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmIntent == null) {
            Intent intent = new Intent(context, AlarmScreenReceiver.class);
            intent.setAction("com.zaltatro.android.movecall.alarmclock");
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(alarmIntent);
        CommonPrefs.saveLong(context,PrefKeys.colockTimeKey,0L);
    }

    /**
     * Counts days forward from currDay to otherDay in 1 to 7 numbering, with the same day counted
     * as a full week; for example 6 to 2 gives 3, 2 to 6 gives 4, and 4 to 4 gives 7.
     */
    private static int daysUntilWeekday(int currDay, int otherDay) {
        if (currDay > otherDay) {
            return 7 - currDay + otherDay;
        } else if (currDay < otherDay) {
            return otherDay - currDay;
        } else {
            return 7;
        }
    }
    /**
     * Same as daysUntilWeekday, except that a later otherDay also adds defaultDay when defaultDay
     * is not after currDay.
     */
    private static int daysUntilWeekdayInList(int currDay, int otherDay, int defaultDay) {
        if (currDay > otherDay) {
            return 7 - currDay + otherDay;
        } else if (currDay < otherDay) {
            if(defaultDay>currDay){
                return otherDay - currDay;
            }else{
                return otherDay - currDay+defaultDay;
            }

        } else {
            return 7;
        }
    }

    /**
     * 充电锁屏开关
     */
    public static boolean isChargingLockEnabled(Context context) {
        // Reads the stored on/off flag for the charging lock screen.
        return CommonPrefs.getBoolean(context, PrefKeys.chargingLockKey);
    }

    /**
     * "0" while the charging lock screen is not showing.
     */
    public static String getChargingLockState(Context context) {
        return CommonPrefs.getStringOrDefault(context, PrefKeys.chargingLockStateKey, "0");
    }

    /**
     * Starts the carousel lock-screen service with the launcher-wake extra set to true.
     */
    public static void startLockScreen(Context context) {
        context.startService(new Intent(context, com.zaltatro.android.ringtone.lockscreen_carousel.service.LockscreenNCarouselService.class)
                .putExtra("intent_data_launcher_wake", true));
    }
}

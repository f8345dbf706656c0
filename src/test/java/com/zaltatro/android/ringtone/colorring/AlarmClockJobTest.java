package com.zaltatro.android.ringtone.colorring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.ColockTimerActivity;
import com.zaltatro.android.ringtone.keepservice.RingAlarmLocalService;
import com.zaltatro.android.ringtone.lockscreen_carousel.DismissKeyguardActivity;
import com.zaltatro.android.ringtone.lockscreen_carousel.LockScreenView;
import com.zaltatro.android.ringtone.lockscreen_carousel.service.LockscreenNCarouselService;
import com.zaltatro.android.ringtone.mRecvier.AlarmScreenReceiver;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;

/**
 * The alarm clock: setting a time schedules the alarm, the alarm's broadcast opens the page over the
 * keyguard, and the charging lock screen shows its lock view.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void savingATimeSchedulesTheAlarmForItsNextOccurrence() {
        ColockTimerActivity activity = Robolectric.buildActivity(ColockTimerActivity.class).setup().get();
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timer_picker);
        picker.setHour(6);
        picker.setMinute(45);
        ((CompoundButton) activity.findViewById(R.id.timer_switch)).setChecked(true);
        activity.findViewById(R.id.timer_save).performClick();

        AlarmManager.AlarmClockInfo next = ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        assertNotNull(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerTime());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertTrue(next.getTriggerTime() > System.currentTimeMillis());
        assertTrue(next.getTriggerTime() - System.currentTimeMillis() <= 24L * 3600 * 1000);
        assertTrue(RingtoneSettings.isAlarmEnabled(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aOneShotAlarmOpensTheLockPageAndSwitchesItselfOff() throws Exception {
        RingtoneSettings.setAlarmEnabled(app, true);
        new AlarmScreenReceiver().onReceive(app, new Intent("com.zaltatro.android.movecall.alarmclock"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DismissKeyguardActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(DismissKeyguardActivity.class, started).setup();
        assertFalse(RingtoneSettings.isAlarmEnabled(app));
        assertEquals(null, ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
        boolean closed = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            closed |= "com.zaltatro.android.movecall.alarm.close".equals(i.getAction());
        }
        assertTrue(closed);
    }

    @Test
    public void chargingLockStartsTheCarouselWhichShowsTheLockView() {
        CommonPrefs.saveBoolean(app, PrefKeys.chargingLockKey, true);
        Robolectric.buildService(RingAlarmLocalService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockscreenNCarouselService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(LockscreenNCarouselService.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        boolean shown = false;
        for (android.view.View v : wm.getViews()) {
            shown |= v instanceof LockScreenView;
        }
        assertTrue(shown);
    }
}

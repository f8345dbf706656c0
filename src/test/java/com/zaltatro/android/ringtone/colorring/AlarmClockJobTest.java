/*
 * Drives the alarm clock pages, receivers and services under Robolectric, and checks the results
 * through the shadow AlarmManager, window manager, keyguard and media players. ColockTimerActivity
 * saves a time and schedules the next alarm, and ColockRepeatActivity picks a repeat day. A fired
 * alarm reaches AlarmScreenReceiver, which opens DismissKeyguardActivity, whose LockScreenView is
 * found among the window manager's views. The static AlarmManager that RingtoneSettings keeps is
 * cleared before each test, since Robolectric gives each test a fresh application. lockView and
 * openRingtonePage set up the charging lock screen and the alarm ringtone page with two fake
 * device songs.
 */
package com.zaltatro.android.ringtone.colorring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.AlarmRingtoneActivity;
import com.zaltatro.android.ringtone.activity.ColockRepeatActivity;
import com.zaltatro.android.ringtone.activity.ColockTimerActivity;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.keepservice.RingAlarmLocalService;
import com.zaltatro.android.ringtone.lockscreen_carousel.DismissKeyguardActivity;
import com.zaltatro.android.ringtone.lockscreen_carousel.LockScreenView;
import com.zaltatro.android.ringtone.lockscreen_carousel.service.LockscreenNCarouselService;
import com.zaltatro.android.ringtone.mRecvier.AlarmScreenReceiver;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.AudioColumns;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm clock: setting a time schedules the alarm, the alarm's broadcast opens the page over the
 * keyguard, a dismissed repeating alarm is scheduled again, and the charging lock screen shows its
 * lock view.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockJobTest {

    /**
     * Robolectric's application for the running test; every system service here is fetched from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheLastTestsAlarmManager() throws Exception {
        // RingtoneSettings keeps the AlarmManager of the application it first saw (one per process)
        for (String name : new String[]{"alarmManager", "alarmIntent"}) {
            // Both static fields are cleared by reflection; renaming either one makes
            // getDeclaredField throw and fails every test in this class.
            java.lang.reflect.Field field = RingtoneSettings.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void savingATimeSchedulesTheAlarmForItsNextOccurrence() {
        ColockTimerActivity activity = Robolectric.buildActivity(ColockTimerActivity.class).setup().get();
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timer_picker);
        // With 6:45 and the switch on, the saved alarm must be the next 6:45 after now, so it
        // falls between now and 24 hours ahead.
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
    public void aRepeatDayMovesTheAlarmToThatDay() {
        // the repeat list: 0 once, 1 a heading, 2..7 Monday..Saturday (Calendar days 2..7), 8 Sunday
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1; // the day after tomorrow
        ColockRepeatActivity repeat = Robolectric.buildActivity(ColockRepeatActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) repeat.findViewById(R.id.colock_repeat_list);
        // Maps the Calendar day to its list row: Monday to Saturday keep their value as rows 2 to
        // 7, and Sunday (1) becomes row 8. If today is Friday (6), day = (6 + 1) % 7 + 1 = 1,
        // Sunday, so the row is 8.
        int position = day == Calendar.SUNDAY ? 8 : day;
        // The row's view comes from the adapter's getView, so the click passes a real view; the
        // choice is stored as the day's number, as the next assertion checks.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(String.valueOf(day), RingtoneSettings.getWeekDays(app));

        ColockTimerActivity timer = Robolectric.buildActivity(ColockTimerActivity.class).setup().get();
        ((TimePicker) timer.findViewById(R.id.timer_picker)).setHour(8);
        ((TimePicker) timer.findViewById(R.id.timer_picker)).setMinute(0);
        ((CompoundButton) timer.findViewById(R.id.timer_switch)).setChecked(true);
        // Saving 8:00 with a repeat day set must schedule the alarm on that day, two days from
        // today, rather than at the next 8:00.
        timer.findViewById(R.id.timer_save).performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock().getTriggerTime());
        assertEquals(day, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * A repeating alarm rings over the keyguard: its lock view dates the day with the weekday's name,
     * and sliding it away schedules the next repeat day's ring.
     */
    @Test
    public void aDismissedRepeatingAlarmRingsAgainOnItsNextDay() throws Exception {
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1; // the day after tomorrow
        ColockRepeatActivity repeat = Robolectric.buildActivity(ColockRepeatActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) repeat.findViewById(R.id.colock_repeat_list);
        int position = day == Calendar.SUNDAY ? 8 : day;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ColockTimerActivity timer = Robolectric.buildActivity(ColockTimerActivity.class).setup().get();
        ((TimePicker) timer.findViewById(R.id.timer_picker)).setHour(8);
        ((TimePicker) timer.findViewById(R.id.timer_picker)).setMinute(0);
        ((CompoundButton) timer.findViewById(R.id.timer_switch)).setChecked(true);
        timer.findViewById(R.id.timer_save).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm by hand; after that, no next alarm clock is set until the lock
        // view is dismissed.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(null, alarms.getNextAlarmClock());
        // The alarm started DismissKeyguardActivity; building it from that intent lets the loop
        // below find the LockScreenView among the window manager's views.
        Robolectric.buildActivity(DismissKeyguardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LockScreenView lock = null;
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (android.view.View v : wm.getViews()) {
            if (v instanceof LockScreenView) lock = (LockScreenView) v;
        }
        // Weekday names are indexed by DAY_OF_WEEK - 1, so Sunday (1) is index 0; the head must
        // hold today's name with a space on each side.
        String today = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        assertTrue(((TextView) lock.findViewById(R.id.lock_screen_head)).getText().toString().contains(" " + today + " "));

        long t = android.os.SystemClock.uptimeMillis();
        // A horizontal drag at y 300 from x 10 to x 300 over 30 ms (down, two moves, up) slides
        // the lock view away.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 300, 0));
        // the slide settles frame by frame (each frame posts the next), a bounded number of frames
        for (int i = 0; i < 40; i++) {
            // Each of the 40 rounds moves the clock 16 ms and runs one main-looper task, 640 ms in
            // all, letting the settle and the rescheduling that follows it finish.
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextAlarmClock().getTriggerTime());
        // The dismissal must have scheduled the next repeat: the chosen day at 8:00.
        assertEquals(day, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aOneShotAlarmOpensTheLockPageAndSwitchesItselfOff() throws Exception {
        // Enabled with no repeat day set, the alarm is a one-shot; the broadcast is delivered
        // straight to a new receiver instead of through the AlarmManager.
        RingtoneSettings.setAlarmEnabled(app, true);
        new AlarmScreenReceiver().onReceive(app, new Intent("com.zaltatro.android.movecall.alarmclock"));
        // Anything the receiver posts to the main looper within 200 ms runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DismissKeyguardActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(DismissKeyguardActivity.class, started).setup();
        // Opening the page switches a one-shot alarm off: the setting is false, nothing is
        // scheduled, and a close broadcast has been sent.
        assertFalse(RingtoneSettings.isAlarmEnabled(app));
        assertEquals(null, ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
        boolean closed = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The |= keeps the flag true once any recorded broadcast has the close action.
            closed |= "com.zaltatro.android.movecall.alarm.close".equals(i.getAction());
        }
        assertTrue(closed);
    }

    /** The alarm lifts the keyguard while its page shows; closing the page locks the device again. */
    @Test
    public void closingTheAlarmPageReenablesTheKeyguard() {
        // A keyguard lock from the same KeyguardManager; its shadow's enabled flag is read after
        // the alarm and again after the page closes.
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        new AlarmScreenReceiver().onReceive(app, new Intent("com.zaltatro.android.movecall.alarmclock"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertFalse(shadowOf(keyguard).isEnabled());

        // destroy runs the page's teardown, after which the keyguard must be enabled again.
        Robolectric.buildActivity(DismissKeyguardActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void snoozeOnTheLockViewMovesTheAlarmFiveMinutesOn() {
        ColockTimerActivity timer = Robolectric.buildActivity(ColockTimerActivity.class).setup().get();
        ((TimePicker) timer.findViewById(R.id.timer_picker)).setHour(6);
        ((TimePicker) timer.findViewById(R.id.timer_picker)).setMinute(58);
        ((CompoundButton) timer.findViewById(R.id.timer_switch)).setChecked(true);
        // Saves 6:58. Each tap on the lock view's tip moves the alarm five minutes on from its
        // scheduled time: 6:58 to 7:03, then 7:03 to 7:08.
        timer.findViewById(R.id.timer_save).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // Each tap goes through lockView, which starts the services again and returns the first
        // LockScreenView the window manager holds.
        lockView().findViewById(R.id.lock_screen_tip).performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextAlarmClock().getTriggerTime());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(3, at.get(Calendar.MINUTE));
        lockView().findViewById(R.id.lock_screen_tip).performClick();
        at.setTimeInMillis(alarms.getNextAlarmClock().getTriggerTime());
        assertEquals(8, at.get(Calendar.MINUTE));
    }

    /**
     * Turns the charging lock on, starts RingAlarmLocalService, then pops started-service intents
     * until the carousel's appears. The carousel is built from that intent, and the first
     * LockScreenView in the window manager is returned, or null if none was added.
     */
    private LockScreenView lockView() {
        CommonPrefs.saveBoolean(app, PrefKeys.chargingLockKey, true);
        Robolectric.buildService(RingAlarmLocalService.class).create().startCommand(0, 1);
        Intent started;
        do {
            // getNextStartedService removes each intent it returns, so services started earlier
            // are skipped, and null ends the search.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !LockscreenNCarouselService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the charging lock starts the carousel", started);
        Robolectric.buildService(LockscreenNCarouselService.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (android.view.View v : wm.getViews()) {
            if (v instanceof LockScreenView) return (LockScreenView) v;
        }
        return null;
    }

    @Test
    public void chargingLockStartsTheCarouselWhichShowsTheLockView() {
        assertNotNull("the carousel shows the lock view", lockView());
    }

    /**
     * The alarm's ringtone page plays the device's songs a user taps: each song's player is let go when
     * the next one plays, and the last when the page closes.
     */
    @Test
    public void theRingtonePagesPlayersAreLetGo() throws Exception {
        // Every source gets a 30000 ms duration and no preparation delay, so the shadow players
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ActivityController<AlarmRingtoneActivity> page = openRingtonePage();
        ListView list = (ListView) page.get().findViewById(R.id.topic_rintone_listview);
        // Tapping row 1 and then row 2 creates two players; the first must be released (END) once
        // the second has started.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());

        // Closing the page must release the player that is still playing.
        page.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    /** A downloaded ringtone whose file is gone is left off the page; the device song below it still rings by its path. */
    @Test
    public void aDeviceSongAfterAMissingDownloadRingsByItsPath() throws Exception {
        Ringtone gone = new Ringtone();
        gone.setId("9001");
        gone.setSong("Gone");
        // Nothing is ever written at this path under StoragePaths.ROOT_DIR, so the downloaded row
        // points at a missing file.
        gone.setUrl(StoragePaths.ROOT_DIR + "ringtone/Gone.mp3");
        gone.setFilePath(gone.getUrl());
        RingtoneDao.insertSong(app, gone, 0, 1);

        ActivityController<AlarmRingtoneActivity> page = openRingtonePage();
        ((ListView) page.get().findViewById(R.id.topic_rintone_listview)).performItemClick(null, 1, 1);
        assertEquals("1", RingtoneSettings.getAlarmSlot(app));
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "Birdsong.mp3").getAbsolutePath(),
                RingtoneSettings.getAlarmMessage(app));
        page.pause().stop().destroy();
    }

    /**
     * The device holds two songs; the alarm timer's ring row opens the ringtone page, which lists the
     * "系统铃声" row, then the two songs.
     */
    private ActivityController<AlarmRingtoneActivity> openRingtonePage() throws Exception {
        // Mounted external storage and an existing music directory let the two song files be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        assertTrue(music.isDirectory() || music.mkdirs());
        final MatrixCursor songs = new MatrixCursor(AudioColumns.columns);
        String[] names = {"Birdsong", "Chimes"};
        for (int i = 0; i < names.length; i++) {
            File song = new File(music, names[i] + ".mp3");
            FileOutputStream out = new FileOutputStream(song);
            out.write(new byte[512]);
            out.close();
            // Each row's seven values must line up with AudioColumns.columns, starting with the
            // file's absolute path and its name.
            songs.addRow(new Object[]{song.getAbsolutePath(), names[i], "", "", 30000, i + 1, song.getName()});
        }
        // Every query on the MediaStore authority answers with this same cursor, whatever the uri,
        // projection or selection; inserts, deletes and updates do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return songs; }
            @Override public String getType(Uri uri) { return "audio/mpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });

        ColockTimerActivity timer = Robolectric.buildActivity(ColockTimerActivity.class).setup().get();
        // The ring row starts AlarmRingtoneActivity, and the page is built from that exact intent.
        timer.findViewById(R.id.timer_ring).performClick();
        Intent next = shadowOf(timer).getNextStartedActivity();
        assertEquals(AlarmRingtoneActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AlarmRingtoneActivity> page = Robolectric.buildActivity(AlarmRingtoneActivity.class, next).setup();
        ListView list = (ListView) page.get().findViewById(R.id.topic_rintone_listview);
        // A list with headers or footers wraps its adapter in HeaderViewListAdapter; the wrapped
        // adapter counts only the data rows.
        android.widget.Adapter rows = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        // Polls up to 200 rounds, each advancing the main looper 10 ms and sleeping 5 ms of real
        // time for any other thread, until the system row and both songs are listed: 3 rows.
        for (int i = 0; i < 200 && rows.getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(3, rows.getCount());
        return page;
    }
}

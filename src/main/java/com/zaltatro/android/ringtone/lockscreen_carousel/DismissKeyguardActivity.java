/*
 * Full-screen page shown over the lock screen when an alarm fires. onCreate builds the lock-screen
 * window, controller and wallpaper rotator, registers for events and adds window flags so the page
 * shows over the keyguard and wakes the screen. For the alarm-clock action it either pauses the
 * playback service and plays the stored ringtone path through its own MediaPlayer, or passes the
 * ringtone matching the stored alarm title to PlaybackServiceUtil.addRingtoneStats. A touch-down
 * or an incoming event closes the page. onDestroy releases the player, pauses the service and
 * re-enables the keyguard through the alarm receiver's lock.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.mRecvier.AlarmScreenReceiver;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.soundfile.CheapAAC;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p> 屏幕锁定之后弹出的页面处理</p>
 */
public class DismissKeyguardActivity extends Activity {

    LockScreenWindow keyguardHelper;
    private LockScreenController screenMonitor;

    private WallpaperRotator activityHelper;
    public DismissKeyguardActivity() {
        defaultFlags = Integer.MIN_VALUE;
        callback = new LockScreenHost() {
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These helpers are created before anything else, because onDestroy null-checks them and
        // stops or releases them.
        keyguardHelper = new LockScreenWindow(this);
        screenMonitor = new LockScreenController(callback);
        activityHelper = new WallpaperRotator(this);
        keyguardHelper.show();
        // Registration lets onEventMainThread stop the ringtone or close the page; onDestroy
        // unregisters it.
        EventHelper.register(this);
        Window window = getWindow();
        // A failure while adding window flags is only printed, so the alarm handling below still
        // runs.
        try {
            // Translucent status and navigation bars are requested only on KITKAT and later; older
            // versions get just the lock-screen flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.addFlags(defaultFlags);
            // Together these flags let the page appear over the keyguard, dismiss it, turn the
            // screen on and keep it on while the page is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent it = getIntent();
        // An intent without an action skips both the alarm handling and the weekday check.
        if (it != null && it.getAction() != null) {
            if (it.getAction().equals("com.zaltatro.android.movecall.alarmclock")) {
                // When the alarm slot setting is "1", the alarm message setting holds a file path
                // that this activity plays itself. Otherwise the stored alarm title is looked up
                // among local and downloaded ringtones.
                if("1".equals(RingtoneSettings.getAlarmSlot(this))){
                    // The playback service is paused first so its audio does not overlap the alarm
                    // sound.
                    PlaybackServiceUtil.pausePlayback();
                    String curPath = RingtoneSettings.getAlarmMessage(this);
                    // An empty path shows a toast, records a failure statistic and returns early.
                    // This skips the success statistic and the weekday check below.
                    if(TextUtils.isEmpty(curPath)){
                        Logger.logDebugTagged("debug","数据读取错误"+curPath);
                        Toast.makeText(this,"数据读取错误",Toast.LENGTH_SHORT).show();
                        StatisticsUtil.onEventWithValue(this,"V370_setalarm_failuredetails","读取铃声数据失败");
                        return;
                    }
                    // playRingtone releases any earlier player itself, so either branch ends with
                    // a freshly created MediaPlayer.
                    if(!isPlaying()){
                        playRingtone(curPath);
                    }else{
                        stopPlayback();
                        playRingtone(curPath);
                    }
                }else {
                    Ringtone ringtone =findRingtone(RingtoneSettings.getAlarmTitle(this));
                    if(ringtone!=null){
                        PlaybackServiceUtil.addRingtoneStats(ringtone, "","");
                    }
                }
                StatisticsUtil.onEvent(this,"V370_setalarm_success");
                Logger.logDebugTagged("debug","闹钟设置成功");
            }
            // This check sits outside the alarm-action branch, so it runs for any intent with an
            // action. When both settings hold "0", the alarm is disabled and a close broadcast is
            // sent.
            if(RingtoneSettings.getWeekDays(this).indexOf("0")!=-1 && "0".equals(RingtoneSettings.getAlarmTone(this))){
                RingtoneSettings.setAlarmEnabled(this,false);
                sendBroadcast(new Intent("com.zaltatro.android.movecall.alarm.close"));
            }
        }
    }

    private MediaPlayer mediaPlayer;
    private File ringtoneFile;
    private CheapSoundFile soundFile;
    /**
     * Synchronized with stopPlayback, so the completion callback and the event handler cannot stop
     * the player while it is being replaced. The method releases the previous player, prepares a
     * new one on the path and starts loading a CheapSoundFile in the background. It then prepares
     * the player again according to the loaded type and starts it.
     */
    private synchronized void playRingtone(String url) {
        ringtoneFile = new File(url);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Errors in this first setup are swallowed. The player object still exists and is prepared
        // again below.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ringtoneFile.getAbsolutePath());

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception ex) {
        }
        // The loading thread is not joined, so the type test below sees whatever value soundFile
        // holds at that moment.
        Thread mLoadThread = new Thread(new Runnable() {
            public void run() {
                try {
                    soundFile = CheapSoundFile.create(ringtoneFile.getAbsolutePath(), null);

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mLoadThread.start();

        if (mediaPlayer != null) {
            // When playback ends the player is only stopped, not released. isPlaying then returns
            // false, and the next playRingtone or onDestroy releases it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public synchronized void onCompletion(MediaPlayer mp) {

                    stopPlayback();
                }
            });
            FileInputStream ringtoneIs = null;
            try {
                // An AAC file is prepared by path first, with the descriptor segment as fallback.
                // Any other type, including a null soundFile, tries the segment first and falls
                // back to the path.
                if (soundFile instanceof CheapAAC) {
                        File file = new File(ringtoneFile.getAbsolutePath());
                        if (!prepareFile(file)) {
                        prepareSegment(null, 0, 0);
                    }
                } else {
                        if (!prepareSegment(null, 0, 0)) {
                        File file = new File(ringtoneFile.getAbsolutePath());
                        prepareFile(file);
                    }
                }
                // Any exception thrown while preparing or starting is printed, and the alarm then
                // stays silent.
                mediaPlayer.start();
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                if (ringtoneIs != null)
                    try {
                        ringtoneIs.close();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }

            }

        }
    }
    /**
     * Resets the player and sets its source to the bytes from start to end of the ringtone file,
     * read through a file descriptor. It returns true only if prepare succeeds. Only IOException
     * is caught; other exceptions reach playRingtone's handler.
     */
    private boolean prepareSegment(FileInputStream ringtoneIs, int start, int end) {
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        boolean isSuccess = false;
        try {
            ringtoneIs = new FileInputStream(ringtoneFile.getAbsolutePath());
            mediaPlayer.setDataSource(ringtoneIs.getFD(), start, end - start);
            mediaPlayer.prepare();
            isSuccess = true;
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return isSuccess;
    }
    /**
     * Resets the player and points it at the file path. It returns false when there is no player
     * or when setting the source or preparing throws an IOException.
     */
    private boolean prepareFile(File curRingtoneFile) {
        boolean isSuccess = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(curRingtoneFile.getAbsolutePath());
                mediaPlayer.prepare();
                isSuccess = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        return isSuccess;
    }
    /**
     * Only stops a player that is currently playing. Releasing it is left to playRingtone and
     * onDestroy.
     */
    private synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }
    public boolean isPlaying(){
        return mediaPlayer !=null? mediaPlayer.isPlaying() : false;
    }
    /**
     * Gathers local ringtones, then downloaded ones, and removes database entries whose files no
     * longer exist. It returns the first entry whose song equals title, or null if none matches.
     * Every call reads the database again and may delete stale entries.
     */
    public Ringtone findRingtone(String title) {
        ArrayList<Ringtone> allRingtones =new  ArrayList<Ringtone>();
        ArrayList<Ringtone> alLocalRings =RingtoneDao.listAllRingtones(this);
        if (alLocalRings != null) {
            for (Ringtone ringtone : alLocalRings) {
                // Only entries whose URL contains the ringtone save directory are checked on disk;
                // all other local entries are kept unchecked.
                if (ringtone.getUrl().indexOf(StoragePaths.RINGTONE_SAVE_DIR) >= 0) {
                    try {
                        File localFile = new File(ringtone.getFilePath());
                        if (!localFile.exists()) {
                            RingtoneDao.deleteSongFile(this, ringtone.getFilePath());
                        } else {
                            allRingtones.add(ringtone);//本地文件
                        }
                    } catch (Exception e) {
                    }
                } else {
                    allRingtones.add(ringtone);
                }
            }
        }

        ArrayList<Ringtone>  alDownRings =(ArrayList<Ringtone>) RingtoneDao.listDownloadedRingtones(this);
        if (alDownRings != null && alDownRings.size() > 0) {
            for(Ringtone tmpRingtone: alDownRings){
                if(tmpRingtone!=null){
                    try {
                        File localFile = new File(tmpRingtone.getFilePath());
                        if (!localFile.exists()) {
                            RingtoneDao.deleteDownloadFile(this, tmpRingtone.getFilePath());
                        } else {
                            allRingtones.add(tmpRingtone);//本地文件
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // A placeholder with only a song name is inserted at position 0 when the list is not
        // empty. A title equal to that name returns the placeholder instead of a stored ringtone.
        if (allRingtones.size() > 0) {
            Ringtone newRing = new Ringtone();
            newRing.setSong("铃声库");
            allRingtones.add(0,newRing);
        }
        Iterator iterator = allRingtones.iterator();
        while(iterator.hasNext()) {
            Ringtone r = (Ringtone)iterator.next();
            // title must be non-null here. A ringtone whose song is null simply never matches.
            if(title.equals(r.getSong())) {
                return r;
            }
        }
        return null;
    }
    final int defaultFlags;
    private final LockScreenHost callback;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down closes the page, and the event is still passed on to the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        // The loaded sound file is dropped before a garbage collection is requested.
        if (soundFile != null) {
            soundFile = null;
            System.gc();
        }
        if (activityHelper != null) {
            activityHelper.stop();
        }

        if (screenMonitor != null) {
            screenMonitor.release();
        }
        // The player is stopped and then released, so no sound outlives the page.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The playback service is paused again, and the keyguard is re-enabled only when the alarm
        // receiver holds a lock.
        PlaybackServiceUtil.pausePlayback();
        if (AlarmScreenReceiver.keyguardLock != null) {
            AlarmScreenReceiver.keyguardLock.reenableKeyguard();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so Back and Menu cannot dismiss the alarm page.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end, and resume and pause statistics, are reported in pairs across
        // onResume and onPause.
        StatisticsUtil.onPageStart(this,this.getClass().getName());
        StatisticsUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this,this.getClass().getName());
        StatisticsUtil.onPause(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 280:
                stopPlayback();
                break;
            case 281:
                finish();
                break;
        }
    }
}

/*
 * Rotates wallpaper paths on a java.util.Timer whose period is picked from intervals by
 * currentIndex. A screen receiver reschedules the task on screen-on and cancels it on screen-off,
 * and each scheduling resumes from lastRotateTime. RotateTask runs on the Timer's own thread and
 * reads settings and wallpaperPaths. stop() cancels the Timer for good; scheduling on it
 * afterwards throws IllegalStateException.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WallpaperRotator {
    /**
     * Periods in milliseconds: 15 min, 30 min, 1 h, 3 h and 24 h, indexed 0 to 4.
     */
    private final int[] intervals = {
            15 * 60 * 1000,
            30 * 60 * 1000,
            1 * 60 * 60 * 1000,
            3 * 60 * 60 * 1000,
            24 * 60 * 60 * 1000
    };
    private final ArrayList<String> wallpaperPaths = new ArrayList<>();
    private WallpaperConfig settings;
    private final Context context;
    private int currentIndex = -1;
    private int rotateCount = -1;
    private TimerTask rotateTask;
    private final Timer timer = new Timer();
    private long lastRotateTime;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // currentIndex selects the period from intervals; its starting value of -1
                // means no interval has been chosen yet.
                if (currentIndex >= 0) {
                    scheduleRotation(currentIndex);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                cancelRotationTask();
            }
        }
    };

    public WallpaperRotator(Context context) {
        this.context = context;
    }

    public void stop() {
        timer.cancel();
    }

    /**
     * A TimerTask can be scheduled only once, so each call makes a new one. The first run waits
     * for what is left of the period: with a 30 min period and a rotation 10 min ago, it fires in
     * 20 min and then every 30. While lastRotateTime is still 0, it fires at once.
     */
    private void scheduleRotation(int index) {
        if (rotateTask != null) {
            rotateTask.cancel();
        }
        rotateTask = new RotateTask();
        long period = intervals[index];
        long interval = System.currentTimeMillis() - lastRotateTime;
        if (interval >= period) {
            timer.scheduleAtFixedRate(rotateTask, 0, period);
        } else {
            timer.scheduleAtFixedRate(rotateTask, period - interval, period);
        }
    }

    private void cancelRotationTask() {
        if (rotateTask != null) {
            rotateTask.cancel();
            rotateTask = null;
        }
    }

    private final class RotateTask extends TimerTask {
        @Override
        public void run() {
            // An empty list, or both flags off, skips the run and leaves rotateCount and
            // lastRotateTime unchanged.
            if (wallpaperPaths.isEmpty()) {
                return;
            }
            if (!(settings.enabled || settings.forceRotate)) {
                return;
            }
            // rotateCount starts at -1, so sequential order begins at index 0; with 3 paths it
            // goes 0, 1, 2, 0. Math.abs keeps the index non-negative if the count wraps past
            // Integer.MAX_VALUE.
            rotateCount++;
            int index = settings.order == 0
                    ? Math.abs(rotateCount % wallpaperPaths.size()) : new Random().nextInt(wallpaperPaths.size());
            String path = wallpaperPaths.get(index);
            if (!path.startsWith("default_wallpaper") && !new File(path).exists() || settings.forceRotate) {
            }
            // Saved on each counted run, so a reschedule after screen-on waits only for the rest
            // of the period.
            lastRotateTime = System.currentTimeMillis();
        }
    }
}

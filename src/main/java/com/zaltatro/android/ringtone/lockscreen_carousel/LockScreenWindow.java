/*
 * Puts LockScreenView in its own WindowManager window that covers the screen in portrait, and
 * takes it down when the view calls onHide. The constructor inflates the view and prepares the
 * layout params once. show() adds the view only while it has no parent, then starts the shimmer
 * and refreshes the clock. onHide() may update the alarm and removes the view if attached; after
 * that it pauses playback, stops the carousel and posts events whether or not removal happened.
 * The back key is swallowed, so only the view's own gestures close it.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.lockscreen_carousel.control.LockscreenLauncher;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

public class LockScreenWindow implements View.OnKeyListener, LockScreenView.OnHideListener {
    private Context context;
    private LockScreenView view;
    /**
     * Built in the constructor and reused by every addView. onHide clears its token.
     */
    WindowManager.LayoutParams layoutParams;

    WindowManager windowManager;

    public void show() {
        try {
            // The parent check makes repeated show calls harmless while the view is up. Any
            // exception from adding or refreshing is printed and swallowed.
            if (view.getParent() == null) {
                windowManager.addView(view, layoutParams);
                // startSliderAnim needs the view attached, which addView has just done. updateDate
                // then rebuilds the date even if updateClock reused the old one.
                startSliderAnim();
                view.updateTime();
                view.updateDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startSliderAnim() {
        // Does nothing until the view is attached.
        if (view.getParent() != null) {
            view.updateClock();
            view.setSliderAnim(true);
        }
    }

    @Override
    public void onHide() {
        Logger.logDebugTagged("debug", "解屏2222222");
        try {
            // When the repeat days contain no "0" and the alarm flag is "0" (dismissed, not a
            // snooze), a repeating alarm that is on is scheduled for its next repeat day; one that
            // is off stays cancelled.
            if (RingtoneSettings.getWeekDays(KGRingApplication.getMyApplication()
                    .getApplication()).indexOf("0") == -1) {
                if ("0".equals(RingtoneSettings.getAlarmTone(KGRingApplication.getMyApplication().getApplication()))) {
                    RingtoneSettings.setAlarmEnabled(KGRingApplication.getMyApplication().getApplication(),
                            RingtoneSettings.isAlarmEnabled(KGRingApplication.getMyApplication().getApplication()));
                }
            }
            // Event 281 is posted only when the view is actually removed. The pause, carousel
            // stop, event 280 and statistics below run on every call, even after an exception.
            if (view.getParent() != null) {
                layoutParams.token = null;
                // removeViewImmediate detaches synchronously, so getParent is null when this
                // returns and a later show can add the view again.
                windowManager.removeViewImmediate(view);
                EventHelper.postCode(281);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlaybackServiceUtil.pausePlayback();
        LockscreenLauncher.stopCarousel();
        EventHelper.postCode(280);
        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication()
                .getApplicationContext(), "V370_alarm_close");
    }


    public LockScreenWindow(Context context) {
        this.context = context;
        // Inflated with a null root, so the window's layout params apply. Focusable in touch mode
        // so that onKey receives the back key.
        view = (LockScreenView) LayoutInflater.from(this.context).inflate(R.layout.lockscreen_layout, null);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        view.setMhideLockscreenListener(this);

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        try {
            // An Activity context supplies its decor view's window token for an application-type
            // window. Any other context gets TYPE_TOAST with no token. Exceptions here are printed
            // and whatever was already set is kept.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int currentApiVersion = Build.VERSION.SDK_INT;
        // On KitKat and later the window draws behind translucent status and navigation bars.
        // LockScreenView lifts its slider by the navigation bar height.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes Back so it cannot close the lock screen; every other key is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                default:
                    break;
            }
        }
    };

}

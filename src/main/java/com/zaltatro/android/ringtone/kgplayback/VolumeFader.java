/*
 * Ramps a player's volume up or down in small steps on a Handler bound to the given Looper.
 * fadeWithCallback records the direction and callback and, when no step chain is running, posts
 * the first step. Each step adjusts currentVolume, pushes it to the player and reposts itself
 * until the volume reaches 0 or maxVolume, then reports the end to the callback. A new fade during
 * a running chain only changes the direction, and the replaced callback is told it was cancelled.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class VolumeFader {
    private static String TAG = "MediaFadeInAndOut";

    private Context context;
    //渐变方向，1 为渐入，其他为渐出
    private int fadeDirection = 1;
    //当前音量
    private float currentVolume = 0f;

    //音量改变的步进值
    private float volumeStep = 0;

    //表示要到的最大音量
    private float maxVolume = 0f;

    /**
     * Delay between steps in milliseconds, one tenth of the value given to setStepInterval.
     */
    private int stepInterval = 0;

    private BasePlayer player = null;
    private FadeCallback callback = null;

    /**
     * modeLock guards direction and callback. callbackLock serialises starting a chain with
     * running a step, and is always taken outside modeLock.
     */
    private byte[] modeLock = new byte[0];
    private byte[] callbackLock = new byte[0];
    /**
     * True while a step message is pending or running; cleared when the volume reaches a limit.
     */
    private boolean scheduled = false;
    private long lastUptime = 0;
    private FadeHandler handler = null;

    public VolumeFader(Context context, Looper looper, BasePlayer player) {
        handler = new FadeHandler(looper);
        this.context = context;
        this.player = player;

        initVolume();

        volumeStep = 0.1f;
        // With 500, the step delay is 50 ms, and ten steps of 0.1 cover the range from 0 to 1 in
        // about 500 ms.
        setStepInterval(500);
        // Because the volume starts at full, a fade-in right after construction ends after its
        // first step.
        currentVolume = maxVolume;
    }

    /**
     * 初始化音量
     * 表示要到的最大音量
     */
    private void initVolume() {

        maxVolume = 1f;

    }

    public void fade(int direction) {
        fadeWithCallback(direction, null);
    }

    public void setStepInterval(int interval) {
        // Integer division: 500 gives 50, and any value below 10 gives 0.
        stepInterval = interval / 10;
    }

    public void fadeWithCallback(int direction, FadeCallback callback) {
        FadeCallback prev = null;
        // make sure old callback is handled
        synchronized (callbackLock) {
            prev = this.callback;
            setFadeDirection(direction, callback);
            if (prev != null) {
                // The replaced callback is cancelled only after the new one is in place, and it is
                // cancelled even if it is the same object as the new one.
                prev.onFadeCancelled();
            }
            // Only one step chain runs at a time; a new fade while one is scheduled only changes
            // direction and callback. The check holds the lock the step holds, so a chain cannot
            // end between it and the new direction.
            if (!scheduled) {
                lastUptime = SystemClock.uptimeMillis();
                handler.sendEmptyMessageDelayed(1, stepInterval);
                scheduled = true;
            }
        }
    }

    public void setFadeDirection(int fadeDirection, FadeCallback callback) {
        synchronized (modeLock) {
            this.fadeDirection = fadeDirection;
            this.callback = callback;
        }

    }

    public interface FadeCallback {
        void onFadeEnd();

        void onFadeCancelled();
    }

    private class FadeHandler extends Handler {
        public FadeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                    int direction;
                    FadeCallback callback;
                    synchronized (callbackLock) {
                        synchronized (modeLock) {
                            direction = fadeDirection;
                            callback = VolumeFader.this.callback;
                        }
                        int timeInterval = (int) (SystemClock.uptimeMillis() - lastUptime);
                        Logger.logInfoTagged(TAG, "FADE 用时 timeInterval = " + timeInterval);
                        // With a 50 ms step, a gap of 250 ms or more since the last step jumps
                        // straight to the end volume.
                        if (timeInterval >= stepInterval * 5) {
                            //间隔超过步进时长的5倍，则直接结束
                            if (direction == 1) {
                                currentVolume = maxVolume;//直接到最大声
                            } else {
                                currentVolume = 0f;//直接到最小声
                            }
                        } else {//执行进度较快，继续步进
                            if (direction == 1) {
                                currentVolume += volumeStep;
                            } else {
                                currentVolume -= volumeStep;
                            }
                        }
                        // Clamping catches steps that pass a limit, including float drift from
                        // repeated 0.1 additions.
                        if (currentVolume <= 0) {
                            currentVolume = 0;
                        } else if (currentVolume >= maxVolume) {
                            currentVolume = maxVolume;
                        }
                        if (currentVolume <= 0 || currentVolume >= maxVolume) {
                            // Ending the chain clears scheduled, so the next fadeWithCallback
                            // posts a fresh first step.
                            scheduled = false;
                            if (player != null) {
                                player.setVolume(currentVolume);
                            }
                            if (callback != null) {
                                synchronized (modeLock) {
                                    // The callback is cleared before onFadeEnd runs, so a fade
                                    // started from inside onFadeEnd on this thread re-enters
                                    // callbackLock and finds no earlier callback to cancel.
                                    VolumeFader.this.callback = null;
                                }
                                callback.onFadeEnd();
                                Logger.logInfoTagged(TAG, "onFadeEnd");
                            }
                        } else {
                            if (player != null) {
                                player.setVolume(currentVolume);
                                Logger.logDebugTagged(TAG, String.format("mCurrentVolume = %s", currentVolume));
                            }
                            // The next gap is measured from this step, not from the start of the
                            // fade.
                            lastUptime = SystemClock.uptimeMillis();
                            sendEmptyMessageDelayed(1, stepInterval);
                        }
                    }

                    break;
            }
        }
    }

}

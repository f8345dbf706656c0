/*
 * Gives each subclass activity two message queues: uiHandler on the main thread and workerHandler
 * on a HandlerThread started in onCreate. The two handlers send messages to the abstract
 * handleUiMessage and handleWorkerMessage. Subclasses send slow work to the worker with
 * postToWorker or postEmptyToWorker, and return results to the UI with the postToUi family.
 * onDestroy clears pending worker messages and stops the worker looper. The volume keys change the
 * music stream volume and show the system volume bar.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

public abstract class BaseBackgroundActivity extends BaseActivity {

    protected HandlerThread workerThread;
    protected WorkerHandler workerHandler;
    protected Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Handler built without a looper binds to the calling thread's looper, here the main
        // thread, because onCreate runs on it.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                BaseBackgroundActivity.this.handleUiMessage(msg);
            }
        };

        // One worker thread per activity instance, so worker messages are handled in order, one at
        // a time.
        workerThread = new HandlerThread("base thread");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (workerHandler != null) {
                // Queued worker messages are removed before the looper quits, so no queued worker
                // task starts after the activity is destroyed.
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler.getLooper().quit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void handleUiMessage(Message msg);

    protected abstract void handleWorkerMessage(Message msg);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 音量键调节媒体音量并显示系统音量条
        boolean isHandled = false;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int unversalcurrVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取媒体音量的当前值
        int abskeyCode = event.getKeyCode();

        switch (abskeyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP: {// 音量增大
                unversalcurrVolume++;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, unversalcurrVolume, AudioManager.FLAG_SHOW_UI);
                isHandled = true;
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {// 音量减小
                unversalcurrVolume--;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, unversalcurrVolume, AudioManager.FLAG_SHOW_UI);
                isHandled = true;
                break;
            }
            default:
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandled;
    }

    /**
     * Has no null check, so it may only be called after onCreate has created uiHandler;
     * postEmptyToUi has the same precondition.
     */
    protected void postToUi(Message msg) {
        uiHandler.sendMessage(msg);
    }

    /**
     * Does nothing before onCreate; afterwards it reuses a pooled Message carrying the object and
     * the message code.
     */
    protected void postObjectToUi(Object obj, int what) {
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            uiHandler.sendMessage(msg);
        }
    }

    protected void postEmptyToUi(int msgId) {
        uiHandler.sendEmptyMessage(msgId);
    }

    /**
     * Silently drops the message if the worker handler has not been created yet.
     */
    protected void postToWorker(Message msg) {
        if (workerHandler != null) {
            workerHandler.sendMessage(msg);
        }
    }

    protected void postEmptyToWorker(int msgId) {
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(msgId);
        }
    }

    /**
     * Runs on the worker thread's looper and forwards every message to the activity's
     * handleWorkerMessage.
     */
    public class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseBackgroundActivity.this.handleWorkerMessage(msg);
        }
    }
}

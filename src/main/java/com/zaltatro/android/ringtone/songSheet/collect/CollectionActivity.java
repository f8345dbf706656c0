/*
 * Hosts a CollectCenterFragment in a single activity and records, through the saved-state bundle,
 * whether it was recreated after onSaveInstanceState ran. It handles the volume keys itself by
 * stepping the music stream one unit, and it forwards every other key to its parent activity when
 * it has one.
 */
package com.zaltatro.android.ringtone.songSheet.collect;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.collect.CollectCenterFragment;

public class CollectionActivity extends BaseWorkerShowFragmentActivity {
    private boolean restarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle savedData = savedInstanceState;
        if (savedData != null) {
            // onSaveInstanceState always writes true, so restarted is true only when this instance
            // is rebuilt from saved state; a fresh start leaves it false.
            this.restarted = savedData.getBoolean("is_activity_resart", false);
            savedData.putBoolean("is_activity_resart", false);
        }
        addFragment(new CollectCenterFragment(), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_activity_resart", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both volume keys are consumed here and never reach the parent.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Steps the music stream by one from its current level; FLAG_SHOW_UI shows the
                // system volume panel.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                // Without a parent activity the key gets the default handling; otherwise the
                // parent's result decides whether it counts as handled.
                if (getParent() == null) {
                    return super.onKeyDown(keyCode, event);
                }
                handled = getParent().onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}

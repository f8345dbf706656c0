/*
 * Hosts the upload flow in a single fragment container. The intent's type extra picks the first
 * page: the source chooser or the upload form. showRingtoneList, showChoseUpload, showUploadDiy
 * and showUploadSuccess swap the container's fragment when other pages call them. Results from
 * activities started here are passed to the upload form when it is showing. The volume keys step
 * the music stream directly.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

import java.util.ArrayList;

/**
 * 从DIY中点击上传，进入的页面
 */
public class DiyToUploadActivity extends BaseWorkerShowFragmentActivity {

    /**
     * Set by showRingtoneList on each call.
     */
    RingtoneDBFragment ringtoneListFragment;

    private FragmentManager fragmentManager;
    private boolean restarted;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // True only when the activity is recreated from state saved by onSaveInstanceState.
            restarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }
        Bundle data = getIntent().getExtras();
        Ringtone ringtone = null;
        int type = 0;
        int finishmake = 0;
        if (data != null) {
            from = data.getString("from", "");
            ringtone = (Ringtone) data.getSerializable("RINGTONG");
            type = data.getInt("type");
            finishmake = data.getInt("finishmake");
        }
        fragmentManager = getSupportFragmentManager();
        // Extra type 2 opens the chooser with type 1, and type 3 opens it with type 0, which scans
        // downloaded ringtones. Type 1 opens the upload form for the "RINGTONG" extra with
        // finishmake. Any other value, including no extras, falls back to the chooser with type 1.
        if (type == 2) {
            showChoseUpload(1);
        } else if (type == 3) {
            showChoseUpload(0);
        } else if (type == 1) {
            showUploadDiy(ringtone, finishmake, false);
        } else {
            showChoseUpload(1);
        }

    }

    /**
     * 显示铃声列表
     */
    public void showRingtoneList(ArrayList<Ringtone> ringtones, boolean isreplace) {
        // ChoseUploadFragment calls this with isreplace true; the false branch uses
        // replaceFragmentWithoutBackStack.
        ringtoneListFragment = RingtoneDBFragment.newInstance(ringtones);
        if (isreplace)
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), ringtoneListFragment);
        else
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), ringtoneListFragment);
    }

    /**
     * 显示铃声来源选择
     */
    public void showChoseUpload(int type) {
        // Passes on the from extra captured in onCreate.
        ChoseUploadFragment choseUploadFragment = ChoseUploadFragment.newInstance(type, from);
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), choseUploadFragment);
    }

    /**
     * 显示制作完成后的上传页面
     */
    public void showUploadDiy(Ringtone ringtone, int isdiy, boolean isreplace) {
        UploadDiyFragment uploadDiyFragment = UploadDiyFragment.newInstance(ringtone, isdiy);
        if (isreplace)
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), uploadDiyFragment);
        else
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), uploadDiyFragment);
    }

    /**
     * 显示上传完成
     */
    public void showUploadSuccess(Ringtone ringtone) {
        // Always swaps in the success page with replaceFragmentWithoutBackStack.
        UploadDiySuccessFragment uploadDiySuccessFragment = UploadDiySuccessFragment.newInstance(ringtone);
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), uploadDiySuccessFragment);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cover crop is started from this activity (UCrop), so its result is handed on to the
        // upload page shown.
        Fragment fragment = fragmentManager.findFragmentById(getContainerId());
        // Only the upload form receives the result; when another fragment is showing, the result
        // is dropped.
        if (fragment instanceof UploadDiyFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_activity_resart", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Despite its name this holds the current music-stream volume. Each volume key sets it one
        // step lower or higher and shows the system volume UI; for example, 7 becomes 6 on volume
        // down. Returning true consumes the key.
        int maxVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (event.getKeyCode()) {
            // 降低音量
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
            // 调大音量
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                // Other keys go to the parent activity when this one is embedded, and to the
                // default handling otherwise.
                if (getParent() != null) {
                    return getParent().onKeyDown(keyCode, event);
                }
                return super.onKeyDown(keyCode, event);
        }
    }
}

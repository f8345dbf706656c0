/*
 * Hosts a RingtongCollectFragment in the activity's container and shows a mini playback bar over
 * the window. onCreate reads a restart flag from the saved state, then initFragments adds the
 * fragment, builds the playback views and makes the bar visible. The volume keys change the music
 * stream directly; other keys go to the parent activity when there is one, otherwise to the
 * default handling. The playback views are released once, either at pause when finishing or at
 * destroy.
 */
package com.zaltatro.android.ringtone.collect;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalContentManager;
import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class RingtoneCollectionActivity extends BaseWorkerShowFragmentActivity {
    MiniPlayBar playbackController;
    AdditionalContentManager playbackView;
    RingtongCollectFragment dbFragment;
    /**
     * True when the saved state carries the flag written by onSaveInstanceState.
     */
    private boolean restarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restarted = savedInstanceState.getBoolean(
                    "is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart",
                    false);
        }
        initFragments();
    }

    private FragmentManager fragmentManager;

    protected void initFragments() {
        fragmentManager = getSupportFragmentManager();
        // Looks up the fragment's simple name, while the switcher tags with the full name: the
        // lookup finds nothing, and a new fragment replaces whatever is in the container.
        dbFragment = (RingtongCollectFragment) fragmentManager
                .findFragmentByTag(RingtongCollectFragment.class
                        .getSimpleName());
        if (dbFragment == null) {
            // Added without the back stack, so Back does not return to an empty container.
            showDbFragment(false);
        }
        // setupPlayback must come first: setPlaybackVisible does nothing while playbackController
        // is null.
        setupPlayback();
        setPlaybackVisible(true, true);
    }

    public void showDbFragment(boolean addToBackStack) {
        dbFragment = new RingtongCollectFragment();
        // With true, Back undoes the replacement; with false, the new fragment simply takes the
        // container's place.
        if (addToBackStack)
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(),
                    dbFragment);
        else
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager,
                    getContainerId(), dbFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state, so onCreate can tell a re-creation from a fresh start.
        outState.putBoolean("is_activity_resart", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raises the music stream by one step and shows the system volume UI. The event is
                // marked consumed, so the default key handling does not change the volume a second
                // time.
                am.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        am.getStreamVolume(AudioManager.STREAM_MUSIC) + 1,
                        AudioManager.FLAG_SHOW_UI);
                consumed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        am.getStreamVolume(AudioManager.STREAM_MUSIC) - 1,
                        AudioManager.FLAG_SHOW_UI);
                consumed = true;
                break;
            default:
                // A parent activity exists when this activity is embedded in another one, which
                // then gets the key first.
                if (getParent() != null) {
                    consumed = getParent().onKeyDown(keyCode, event);
                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }
                break;
        }
        return consumed;
    }

    public void setPlaybackVisible(boolean visible, boolean anim) {
        if (playbackController != null) {
            playbackController.onPlaybackChanged(visible, anim);
        }
    }

    /**
     * Hides the bar without animation, releases the content manager and detaches it from the decor
     * view. The fields are set to null afterwards, so later setPlaybackVisible calls do nothing.
     */
    public void releasePlayback() {
        if (playbackView != null) {
            setPlaybackVisible(false, false);
            playbackView.release();
            playbackView.detach((ViewGroup) getWindow().getDecorView(),
                    playbackController);
        }
        playbackController = null;
        playbackView = null;
    }

    public void setupPlayback() {
        // Attached to the window's decor view, so the bar overlays the whole window rather than
        // the fragment container.
        AdditionalContentManager apv = new AdditionalContentManager(
                RingtoneCollectionActivity.this);
        apv.attach(RingtoneCollectionActivity.this,
                (ViewGroup) getWindow().getDecorView());
        this.playbackController = new MiniPlayBar(
                RingtoneCollectionActivity.this,
                2);
        this.playbackView = apv;
        if (playbackView != null) {
            playbackView.setContentInfo(playbackController);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When finishing, release happens at pause; the released flag makes the onDestroy call do
        // nothing.
        if (this.isFinishing()) {
            releaseOnce();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseOnce();
    }


    private boolean released = false;

    /**
     * Called from both onPause and onDestroy; the flag keeps releasePlayback from running twice.
     */
    private void releaseOnce() {
        if (!released) {
            releasePlayback();
            released = true;
        }
    }
}

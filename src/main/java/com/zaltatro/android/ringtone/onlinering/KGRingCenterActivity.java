/*
 * Hosts the ring center screen: it keeps a process-wide mode read from the launching intent and a
 * reference to the live instance, shows a RingCentFragment, and opens a top songs page over the
 * content area on request.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

public class KGRingCenterActivity extends BaseFragmentActivity {
    /**
     * Starts at 1, but each onCreate or onNewIntent replaces it with the intent extra, defaulting
     * to 0; fragments read it through getMakeMusicOne.
     */
    private static int makeMusicOne = 1;
    private static KGRingCenterActivity instance;

    public static int getMakeMusicOne() {
        return makeMusicOne;
    }

    /** The instance on screen, or null once it is destroyed. */
    public static KGRingCenterActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        makeMusicOne = getIntent().getIntExtra("MAKE_MUSIC_ONE", 0);
        KGRingApplication.getMyApplication().addMakeActivity(this);
        // Reuses a RingCentFragment the manager already holds under its class name before creating
        // a new one.
        RingCentFragment ringCentFragment = (RingCentFragment) getSupportFragmentManager().findFragmentByTag(RingCentFragment.class.getName());
        if (ringCentFragment == null) {
            ringCentFragment = new RingCentFragment();
        }

        addFragment(ringCentFragment, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer instance set by its own
        // onCreate is kept.
        if (instance == this) {
            instance = null;
        }
        KGRingApplication.getMyApplication().removeMakeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        makeMusicOne = intent.getIntExtra("MAKE_MUSIC_ONE", 0);
    }

    public TopSongsFragment showTopSongs(int ctType, RingCentFragment ringCentFragment) {

        TopSongsFragment topSongsFragment = null;
        // An existing top songs fragment is reused; ctType is passed only to newInstance. It is
        // added over android.R.id.content on the back stack only when not already added.
        topSongsFragment = (TopSongsFragment) getSupportFragmentManager().findFragmentByTag(TopSongsFragment.class.getName());
        if (topSongsFragment == null) {
            topSongsFragment = TopSongsFragment.newInstance(ctType);
        }
        topSongsFragment.setRingCentFragment(ringCentFragment);
        if (!topSongsFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, topSongsFragment,
                    topSongsFragment.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();
        }
        return topSongsFragment;
    }


}

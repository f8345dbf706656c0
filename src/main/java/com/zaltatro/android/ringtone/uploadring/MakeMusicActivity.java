/*
 * Screen that places a MakeMusicListFragment in the base activity's container.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.os.Bundle;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

/**
 * 串烧制作页：承载 MakeMusicListFragment，所选歌曲由 intent 的 RINGLIST 传入
 */
public class MakeMusicActivity extends BaseWorkerShowFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentSwitcher.replaceFragmentWithoutBackStack(getSupportFragmentManager(), getContainerId(),
                    MakeMusicListFragment.newInstance());
        }
    }
}

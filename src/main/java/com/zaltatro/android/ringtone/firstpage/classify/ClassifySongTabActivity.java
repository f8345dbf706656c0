/*
 * Hosts one TabSongtFragment for the subcategory passed in the song_info extra and lets callers
 * swap it for another subcategory in the same container.
 */
package com.zaltatro.android.ringtone.firstpage.classify;

import android.os.Bundle;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

/**
 * 分类标签下的铃声列表页，参数song_info见PageNavigator.openClassifySongTabWithInfo
 */
public class ClassifySongTabActivity extends BaseWorkerShowFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClassiflyTabList.SonInfot sonInfo = (ClassiflyTabList.SonInfot) getIntent().getSerializableExtra("song_info");
        // Without the extra there is nothing to show, so the activity closes and returns before
        // touching fragments.
        if (sonInfo == null) {
            finish();
            return;
        }
        FragmentSwitcher.replaceFragmentWithoutBackStack(getSupportFragmentManager(), getContainerId(), TabSongtFragment.newInstance(sonInfo));
    }

    /**
     * 在本页切换到另一个子分类
     */
    public void selectTab(ClassiflyTabList.SonInfot sonInfo) {
        // Replaces whatever fragment fills the container, so only one subcategory is shown at a
        // time.
        FragmentSwitcher.replaceFragmentWithoutBackStack(getSupportFragmentManager(), getContainerId(), TabSongtFragment.newInstance(sonInfo));
    }
}

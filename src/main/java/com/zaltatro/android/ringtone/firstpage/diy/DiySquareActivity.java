/*
 * Hosts the DIY square screen. onCreate stores the support fragment manager, then
 * showSquareFragment puts a new KGDiySquareFragment into the base class's container without a
 * back-stack entry.
 */
package com.zaltatro.android.ringtone.firstpage.diy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class DiySquareActivity extends BaseWorkerShowFragmentActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before showSquareFragment, which uses it.
        fragmentManager = getSupportFragmentManager();
        showSquareFragment();
    }

    protected void showSquareFragment(){
        KGDiySquareFragment diySquareFragment = KGDiySquareFragment.newInstance();
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), diySquareFragment);
    }
}

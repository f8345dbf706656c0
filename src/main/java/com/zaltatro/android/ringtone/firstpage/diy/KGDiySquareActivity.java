/*
 * Activity that on creation adds a new KGDiySquareFragment through the base class's addFragment,
 * passing false.
 */
package com.zaltatro.android.ringtone.firstpage.diy;

import android.os.Bundle;

import com.zaltatro.framework.component.base.BaseFragmentActivity;

public class KGDiySquareActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(KGDiySquareFragment.newInstance(), false);
    }
}

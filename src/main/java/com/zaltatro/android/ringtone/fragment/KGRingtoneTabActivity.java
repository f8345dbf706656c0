/*
 * Activity that, in onCreate, adds a single KGRingtoneTabFragment created with newInstance(0).
 */
package com.zaltatro.android.ringtone.fragment;

import android.os.Bundle;

import com.zaltatro.framework.component.base.BaseFragmentActivity;

public class KGRingtoneTabActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(KGRingtoneTabFragment.newInstance(0), false);
    }

}

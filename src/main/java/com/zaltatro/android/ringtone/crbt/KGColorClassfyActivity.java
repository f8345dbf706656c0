/*
 * Creates a CrbtCentFragment on each onCreate and adds it as the activity's content through
 * addFragment.
 */
package com.zaltatro.android.ringtone.crbt;

import android.os.Bundle;

import com.zaltatro.framework.component.base.BaseFragmentActivity;

public class KGColorClassfyActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrbtCentFragment mFragment = new CrbtCentFragment();
		addFragment(mFragment, false);
	}

}

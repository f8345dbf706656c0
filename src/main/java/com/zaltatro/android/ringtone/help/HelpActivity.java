/*
 * Hosts a single HelpFragment in the base activity's container and passes the back key to it.
 * onCreate reads a restart flag that onSaveInstanceState sets, then initFragment reuses a
 * HelpFragment found under its class-name tag or shows a new one.
 */
package com.zaltatro.android.ringtone.help;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class HelpActivity extends BaseWorkerShowFragmentActivity{

	HelpFragment fragment;

	private boolean restarted;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			restarted = savedInstanceState.getBoolean("is_activity_resart", false);
			savedInstanceState.putBoolean("is_activity_resart", false);
		}
		initFragment();
	}

	/**
	 * A new fragment is shown, without back stack, only when none is found under the HelpFragment
	 * class-name tag. Otherwise the field keeps the instance that was found.
	 */
	protected void initFragment() {
		fragmentManager = getSupportFragmentManager();
		fragment = (HelpFragment)fragmentManager.findFragmentByTag(HelpFragment.class.getName());
		if (fragment == null) {
			showFragment(false);
		}
	}

	/**
	 * backable picks the FragmentSwitcher call. The false path, used by initFragment, is the one
	 * named without back stack.
	 */
	public void showFragment(boolean backable) {
		fragment = HelpFragment.newInstance();
		if (backable) {
			FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), fragment);
		} else {
			FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager,
					getContainerId(), fragment);
		}
	}
	


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set on every save, so an onCreate that receives this bundle reads restarted as true.
		outState.putBoolean("is_activity_resart", true);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			FragmentManager fragmentManager = getSupportFragmentManager();
			HelpFragment fragment = (HelpFragment)fragmentManager.findFragmentByTag(HelpFragment.class.getName());
			// Back presses are consumed only when a tagged HelpFragment exists and the event is
			// ACTION_DOWN. The fragment then steps back in its page history or finishes the
			// activity. Any other case gets the default handling.
			if(fragment != null){
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					fragment.goBackOrFinish();
					return true;
				}
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

}

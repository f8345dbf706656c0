package com.zaltatro.android.ringtone.activity;

/**
 * Root activity of the app's own screens: a FragmentActivity without title bar.
 */
public class BaseActivity extends BaseFragmentActivity2 {
}

/*
 * Sets the shared preference flag as soon as the activity is created, then finishes without
 * showing a layout, so reaching onCreate is itself the signal.
 */
package com.zaltatro.android.ringtone.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;

/**
 * 后台弹出界面权限的探测页：能被打开就记下标记并立即关闭，见PermissionPreferenceHelper
 */
public class ServOpenPageTryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RingtoneGlobalPreferences.getInstance().setServOpenPageShown(true);
        finish();
    }
}

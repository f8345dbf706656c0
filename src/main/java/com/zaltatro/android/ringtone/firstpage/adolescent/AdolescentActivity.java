/*
 * Teenager-mode host screen that shows the opening page fragment, passing on the caller's
 * FROM_INFO extra, and turns a back press into cancelling password input while the password
 * fragment is present.
 */
package com.zaltatro.android.ringtone.firstpage.adolescent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

/*青少年模式*/
public class AdolescentActivity extends BaseWorkerShowFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Falls back to an empty string when the intent lacks FROM_INFO.
        String fromInfo = "";
        if (intent != null && intent.hasExtra("FROM_INFO")) {
            fromInfo = intent.getStringExtra("FROM_INFO");
        }
        AdolescentOpenFragment adolescentOpenFragment = AdolescentOpenFragment.newInstance(fromInfo);
        FragmentSwitcher.replaceFragmentWithoutBackStack(getSupportFragmentManager(), getContainerId(), adolescentOpenFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The password fragment is found by its class name as tag; if it was added under another
        // tag, back presses fall through to normal handling.
        AdolescentPasswordFragment fragment = (AdolescentPasswordFragment) getSupportFragmentManager().findFragmentByTag(AdolescentPasswordFragment.class.getName());
        if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            fragment.cancelInput();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

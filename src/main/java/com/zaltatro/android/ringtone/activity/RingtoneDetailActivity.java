/*
 * Reads the detail arguments from the launch extras, builds a RingtoneDetailFragment from them and
 * places it in the base class container without a back stack entry.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.firstpage.community.RingtoneDetailFragment;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

/**
 * 铃声详情页，参数见PageNavigator.openRingtoneDetail*
 */
public class RingtoneDetailActivity extends BaseWorkerShowFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without any extras there is nothing to show, so the page closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        Ringtone ringtone = (Ringtone) bundle.getSerializable("DETAIL_RINGTONE");
        boolean showMessage = bundle.getBoolean("DETAIL_SHOW_MESSAGE", false);
        // Reading with get and instanceof makes a missing or non-Integer value fall back to 0
        // instead of throwing a ClassCastException.
        int tag = bundle.get("DETAIL_TAG") instanceof Integer ? (Integer) bundle.get("DETAIL_TAG") : 0;
        int from = bundle.get("DETAIL_FROM") instanceof Integer ? (Integer) bundle.get("DETAIL_FROM") : 0;
        RingtoneDetailFragment fragment = RingtoneDetailFragment.newInstance(bundle.getString("User_Info"), ringtone, showMessage, tag, from);
        FragmentSwitcher.replaceFragmentWithoutBackStack(getSupportFragmentManager(), getContainerId(), fragment);
    }
}

/*
 * Hosts MainToolFragment in a window filling the screen. For its lifetime the activity is
 * registered in the application's make-activity list and the 工具 entry stays on PathStack;
 * onDestroy undoes both.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.util.PathStack;

public class MainToolActivity extends BaseWorkerShowFragmentActivity {
    private MainToolFragment toolFragment;
    private FragmentManager fragmentManager;
    private String title="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KGRingApplication.getMyApplication().addMakeActivity(this);
        // -1 is MATCH_PARENT for both width and height.
        getWindow().setLayout(-1, -1);
        fragmentManager = getSupportFragmentManager();
        // Looks for an existing fragment under its class-name tag; a new one is placed, without a
        // back stack entry, only when that lookup finds nothing.
        toolFragment = (MainToolFragment) fragmentManager.findFragmentByTag(MainToolFragment.class.getName());
        if (null == toolFragment) {
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), MainToolFragment.newInstance
                    ());
        }
        PathStack.getInstance().push("工具");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KGRingApplication.getMyApplication().removeMakeActivity(this);
        // Removes the 工具 entry pushed in onCreate.
        PathStack.getInstance().remove("工具");
    }
}

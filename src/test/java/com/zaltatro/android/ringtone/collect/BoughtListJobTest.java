/*
 * Drives the main activity as a user with no purchases: tapping the Mine tab shows the manage
 * fragment, whose bought entry adds the purchases list, and the test waits for that list's
 * empty-state text. Each click is followed by SignIn.idle, so the fragment transactions it starts
 * have run before the fragment manager is searched.
 */
package com.zaltatro.android.ringtone.collect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.KGManageFragment;
import com.zaltatro.android.ringtone.fragment.BuyListFragment;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "bought" on the Mine tab lists the purchases; with nothing paid for, it says so. */
@RunWith(RobolectricTestRunner.class)
public class BoughtListJobTest {

    @Test
    public void boughtEntryShowsThePurchasesList() throws Exception {
        SignIn.as("13800000068");
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        SignIn.idle();
        // The Mine fragment is looked up by its class name as the tag; null here means the tab
        // click did not add it.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(KGManageFragment.class.getName());
        assertNotNull(mine);
        mine.getView().findViewById(R.id.ring_buy).performClick();
        SignIn.idle();
        BuyListFragment bought = null;
        // Every fragment is scanned rather than one tag; if several purchase lists were present,
        // the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyListFragment) bought = (BuyListFragment) f;
        }
        assertNotNull(bought);
        final TextView empty = (TextView) bought.getView().findViewById(R.id.common_nodata_img);
        assertTrue(SignIn.until(() -> "空空如也，快去购买铃声吧".contentEquals(empty.getText())));
    }
}

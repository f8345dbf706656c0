package com.zaltatro.android.ringtone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.uploadring.DiyToUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * The call / SMS / alarm category tabs (opened from the home "铃声" shortcut) take their
 * names from the server's category list and each page lists its category's ringtones; below them
 * the make-your-own entry opens the DIY upload page.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTabJobTest {

    @Test
    public void tabsShowServerCategoriesAndTheirRingtones() throws Exception {
        RingServer.start();
        final KGRingtoneTabActivity page = Robolectric.buildActivity(KGRingtoneTabActivity.class).setup().get();
        final View root = page.getWindow().getDecorView();
        assertTrue(SignIn.until(() -> find(root, "Pop") != null && find(root, "Morning Bell") != null));
        assertNotNull(find(root, "Pure music"));
        assertNull(find(root, "Old Radio"));

        ((ViewPager) page.findViewById(R.id.content)).setCurrentItem(2, false);
        assertTrue(SignIn.until(() -> find(root, "Old Radio") != null));

        // below the tabs, making one's own ringtone opens the DIY upload page
        assertNotNull(find(root, "制作铃声"));
        page.findViewById(R.id.ringtone_to_redio).performClick();
        assertEquals(DiyToUploadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page given its category before it is created (the list answered first) still loads it. */
    @Test
    public void pageGivenItsCategoryBeforeCreationLoadsIt() throws Exception {
        RingServer.start();
        PhoneFragment phone = new PhoneFragment();
        phone.setCategoryId(101);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, phone).commitNow();
        assertTrue(SignIn.until(() -> find(host.getWindow().getDecorView(), "Morning Bell") != null));
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()
                && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}

/*
 * Checks that the push switch on the settings page stores each toggle in the shared preference
 * under actionPushTruedKey, and that two clicks put it back.
 */
package com.zaltatro.android.ringtone.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.SettingActivity;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings row "system message push" is a switch the user turns off and on; the app
 * keeps the choice for the push handling.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {

    @Test
    public void pushSwitchIsKept() {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = (ListView) page.findViewById(R.id.mListView);
        // The push checkbox sits in the second row of the settings list, so the list must already
        // have laid out that row when setup returns.
        CheckBox push = (CheckBox) rows.getChildAt(1).findViewById(R.id.push_broad_off_toggle);
        boolean was = push.isChecked();

        push.performClick();
        assertTrue(was != CommonPrefs.getBooleanOrDefault(page, PrefKeys.actionPushTruedKey, was));
        push.performClick();
        assertTrue(was == CommonPrefs.getBooleanOrDefault(page, PrefKeys.actionPushTruedKey, !was));
        assertFalse(page.isFinishing());
    }
}

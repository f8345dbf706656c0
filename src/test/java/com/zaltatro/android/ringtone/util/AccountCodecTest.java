package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone numbers are kept and sent encoded: what is stored decodes back to the number, and the
 * stored form never looks like a plain number (RingtonePrefs re-encodes plain ones on read).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCodecTest {

    @Test
    public void storedPhoneIsEncodedAndDecodesBack() {
        Context context = RuntimeEnvironment.getApplication();
        RingtonePrefs.setCmmPhoneNum(context, "13912345678");

        String stored = RingtonePrefs.getCmmPhoneNum(context);
        assertNotEquals("13912345678", stored);
        assertFalse(ToolUtils.isNumeric(stored));
        assertEquals("13912345678", AccountCodec.decode(stored));
        // Reading again does not encode twice.
        assertEquals(stored, RingtonePrefs.getCmmPhoneNum(context));
    }

    @Test
    public void plainNumberSavedByAnOldVersionIsEncodedOnRead() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ringtonePref", 0).edit().putString("ctm_phone_num", "13312345678").commit();

        String stored = RingtonePrefs.getCtmPhoneNum(context);
        assertEquals("13312345678", AccountCodec.decrypt(stored));
        assertEquals(stored, context.getSharedPreferences("ringtonePref", 0).getString("ctm_phone_num", ""));
    }
}

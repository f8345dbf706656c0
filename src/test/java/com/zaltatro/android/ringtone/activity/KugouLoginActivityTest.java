/*
 * Signs in through the partner-account login page while the local ring server runs. Right after
 * the click, the typed account must be stored in encoded form under "kg_login_acount_code". A wait
 * dialog must show and later close, after which the user is still a guest and the page stays open.
 */
package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The partner-account login keeps the typed account and sends it to the partner's sign-in
 * service; that service is not reachable here, so the wait ends and the user stays a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class KugouLoginActivityTest {

    @Test
    public void unreachablePartnerServiceLeavesTheGuest() throws Exception {
        localserver.RingServer.start();
        KugouLoginActivity page = Robolectric.buildActivity(KugouLoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.ringtone_user_name)).setText("partner_user");
        ((EditText) page.findViewById(R.id.ringtone_user_password)).setText("secret1");
        page.findViewById(R.id.ringtone_user_login).performClick();

        // Checked with no waiting, so the encoded account must already be saved by the time the
        // click returns.
        assertTrue(AccountCodec.encode("partner_user").equals(CommonPrefs.getString(page, "kg_login_acount_code")));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Polls until the wait dialog closes; only after that are the guest state and the open
        // page checked.
        assertTrue(SignIn.until(() -> !wait.isShowing()));
        assertTrue(KGRingApplication.getMyApplication().isGuest());
        assertFalse(page.isFinishing());
    }
}

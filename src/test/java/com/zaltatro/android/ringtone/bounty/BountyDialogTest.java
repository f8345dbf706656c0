/*
 * Drives the bounty amount dialog and the reward dialog on a bare Robolectric activity and reads
 * the results through toasts, the listener and the next started intent. The amount test sets text
 * straight into the input and checks how the dialog reshapes it before confirming. The reward test
 * clicks OK and inspects the intent sent to the wallet page.
 */
package com.zaltatro.android.ringtone.bounty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.MyWealthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules of the bounty amount input and the reward dialog's way to the wallet. */
@RunWith(RobolectricTestRunner.class)
public class BountyDialogTest {

    @Test
    public void amountKeepsOneDecimalIsCappedAndZeroIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Double> confirmed = new ArrayList<>();
        BountyDialog dialog = new BountyDialog(activity, new BountyListener() {
            @Override
            public void onAmountConfirmed(double amount) {
                confirmed.add(amount);
            }
        });
        dialog.show();
        EditText input = (EditText) dialog.findViewById(R.id.bounty_num);

        // A zero amount shows a toast and never reaches the listener, so the list stays empty.
        input.setText("0");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed.isEmpty());

        // The input rewrites text as it is set: 12.34 is cut to one decimal, 12.3, and 99999999 is
        // capped at 10000000.
        input.setText("12.34");
        assertEquals("12.3", input.getText().toString());
        input.setText("99999999");
        assertEquals("10000000", input.getText().toString());
        input.setText("5.5");
        dialog.findViewById(R.id.confirm).performClick();
        // A delta of 0.0 works because 5.5 reaches the listener exactly as typed.
        assertEquals(5.5, confirmed.get(0), 0.0);
    }

    @Test
    public void rechargeFromTheRewardDialogOpensTheWalletToReturnAfterPaying() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardDialog dialog = new RewardDialog(activity, 1.0, 5.0, false);
        dialog.show();
        dialog.findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        Intent wallet = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWealthActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet intent must carry isfinish true, so the wallet closes after paying and the
        // user returns here, and the type extra must be the string "1".
        assertTrue(wallet.getBooleanExtra("isfinish", false));
        assertEquals("1", wallet.getStringExtra("type"));
    }
}

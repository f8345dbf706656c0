/*
 * Signs in a fixed number before each test, opens the wallet page with a plain intent and waits
 * for its balance, then follows the page's buttons to the bill list, the withdraw page and its
 * records. Each following page is built from the intent the previous page recorded. Text that is
 * filled in after a server reply is checked through SignIn.until instead of being read at once.
 */
package com.zaltatro.android.ringtone.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.BillActivity;
import com.zaltatro.android.ringtone.activity.ExchangeBillActivity;
import com.zaltatro.android.ringtone.activity.MyWealthActivity;
import com.zaltatro.android.ringtone.activity.WithdrawActivity;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallet shows the balance from the server, its bill list and its withdraw page. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    /**
     * JUnit runs this before every test, so each test starts signed in even when it runs alone.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.as("13800000072");
    }

    private MyWealthActivity openWallet() throws Exception {
        // KGManageFragment "my wealth" starts the page with a plain intent
        MyWealthActivity wallet = Robolectric.buildActivity(MyWealthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWealthActivity.class)).setup().get();
        final TextView bean = (TextView) wallet.findViewById(R.id.my_ku_cash);
        // Waiting here for the bean balance to read 0 means that every test below starts from a
        // wallet whose server data has already reached the views.
        assertTrue(SignIn.until(() -> "0".contentEquals(bean.getText())));
        return wallet;
    }

    @Test
    public void walletShowsTheBalance() throws Exception {
        MyWealthActivity wallet = openWallet();
        // dj_cash is read at once, relying on the wait that openWallet has already done.
        assertEquals("0", ((TextView) wallet.findViewById(R.id.dj_cash)).getText().toString());
    }

    @Test
    public void billListShowsNoTradesYet() throws Exception {
        MyWealthActivity wallet = openWallet();
        wallet.findViewById(R.id.record_btn).performClick();
        // The bill page is opened through startActivity, so its intent is read from the wallet's
        // shadow and checked for the target class before the page is built.
        Intent bill = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        BillActivity page = Robolectric.buildActivity(BillActivity.class, bill).setup().get();
        final TextView empty = (TextView) page.findViewById(R.id.common_nodata_img);
        // An account with no trades shows the nodata_tip string in common_nodata_img.
        assertTrue(SignIn.until(() -> page.getString(R.string.nodata_tip).contentEquals(empty.getText())));
    }

    @Test
    public void withdrawOffersTheOptionsAndRefusesMoreThanTheBalance() throws Exception {
        MyWealthActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw_cash_tv).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class, next).setup().get();
        final RadioGroup options = (RadioGroup) page.findViewById(R.id.cash_layout);
        // The withdraw options appear as radio buttons after the server answers, so at least one
        // must exist before the first one is checked for being preselected.
        assertTrue(SignIn.until(() -> options.getChildCount() > 0));
        assertTrue(((RadioButton) options.getChildAt(0)).isChecked());

        ((EditText) page.findViewById(R.id.ali_id)).setText("13800000072");
        ((EditText) page.findViewById(R.id.name)).setText("Wang");
        // With the balance at 0, as openWallet saw, confirming the preselected option is refused
        // with a toast.
        page.findViewById(R.id.confirm).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        // the withdraw records: none yet
        page.findViewById(R.id.withdraw_btn).performClick();
        ExchangeBillActivity records = Robolectric.buildActivity(ExchangeBillActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final TextView empty = (TextView) records.findViewById(R.id.common_nodata_img);
        // The records page uses common_nodata_tip, which is a different string resource from the
        // bill page's nodata_tip.
        assertTrue(SignIn.until(() -> records.getString(R.string.common_nodata_tip).contentEquals(empty.getText())));
    }
}

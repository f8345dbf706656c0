/*
 * Opens the bank withdraw page through PageNavigator with a hand-made option, fills the form as a
 * user would (name, card number, branch, a bank picked from the server's list and a city from the
 * picker dialog) and then submits it. Each test starts from fillBankForm, which also signs in and
 * grants storage access. The ID-card tests pick photos through SignIn's album-and-crop helper
 * before they submit. Server answers are awaited through SignIn.until and SignIn.idle.
 */
package com.zaltatro.android.ringtone.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.UserBankInfo;
import com.zaltatro.android.ringtone.model.WithDraw;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.PageNavigator;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bank-card withdraw form takes a bank from the server's list and a city (and, where asked, ID-card photos), then asks the server, which refuses an empty balance. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawBankJobTest {

    @Test
    public void bankFormSubmitsAndTheServerRefusesAnEmptyBalance() throws Exception {
        WithdrawBankActivity page = fillBankForm(false);
        page.findViewById(R.id.withdraw_cash).performClick();
        // The refusal comes in the server's reply, so it is waited for, unlike the page's own
        // toast in the next test, which is read at once.
        assertTrue(SignIn.until(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Where the server asks for an ID card, both sides come from the album through the crop page, and the submit waits for their uploads. */
    @Test
    public void idCardPhotosPickedThroughTheActivityReachTheFormAndAreUploadedFirst() throws Exception {
        WithdrawBankActivity page = fillBankForm(true);
        ((EditText) page.findViewById(R.id.identity_et)).setText("11010519491231002X");
        page.findViewById(R.id.withdraw_cash).performClick();
        // The page's own check stops this submit before any photo has been picked and shows its
        // toast at once, so no wait is needed.
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.identity_up_im).performClick();
        SignIn.pickFromAlbumAndCrop(page);
        // identity_up_show_tv turning GONE is how the test sees that the cropped front photo
        // reached the form.
        assertEquals(View.GONE, page.findViewById(R.id.identity_up_show_tv).getVisibility());
        page.findViewById(R.id.identity_down_im).performClick();
        SignIn.pickFromAlbumAndCrop(page);
        assertEquals(View.GONE, page.findViewById(R.id.identity_down_show_tv).getVisibility());

        page.findViewById(R.id.withdraw_cash).performClick();
        assertTrue(SignIn.until(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A saved account with only the ID card's front on the server: the back is picked, and the tap uploads it and asks the server. */
    @Test
    public void savedAccountWithOnlyTheFrontSendsAfterTheBackIsPicked() throws Exception {
        WithdrawBankActivity page = fillBankForm(true);
        // Among the ID-card fields, this saved account sets only the front image address; the
        // other fields match what fillBankForm typed.
        UserBankInfo saved = new UserBankInfo();
        saved.coffer_id = "1";
        saved.user_name = "Wang Fang";
        saved.bank_id = "1";
        saved.bank_card_no = "6222020200112233445";
        saved.identity_card = "11010519491231002X";
        saved.identity_card_front = "http://api.ring.example/stub/file?name=front.png";
        page.findFragment(WithdrawBankFragment.class).applyBankMode(1, saved);

        page.findViewById(R.id.identity_down_im).performClick();
        SignIn.pickFromAlbumAndCrop(page);
        page.findViewById(R.id.withdraw_cash).performClick();
        assertTrue(SignIn.until(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The city picker opened a second time shows the same provinces as the first time. */
    @Test
    public void cityPickerOpenedAgainShowsEachProvinceOnce() throws Exception {
        WithdrawBankActivity page = fillBankForm(false);
        page.findViewById(R.id.withdraw_province_rl).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        // The province count from the first open is kept so that the second open can be compared
        // with it; equal counts show that the list was not added to again.
        int provinces = ((WheelPicker) cities.findViewById(R.id.dialog_wheel_left)).getData().size();
        cities.findViewById(R.id.dialog_cancel).performClick();

        page.findViewById(R.id.withdraw_province_rl).performClick();
        assertEquals(provinces, ((WheelPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel_left)).getData().size());
    }

    /**
     * needIdentityCard becomes the option's need_identity_card flag, which decides whether the
     * form asks for the ID-card part.
     */
    private static WithdrawBankActivity fillBankForm(boolean needIdentityCard) throws Exception {
        SignIn.as("13800000074");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WithDraw option = new WithDraw();
        option.id = 1;
        // price 1000 and rmb 10 differ, so the check below shows that withdraw_price reads rmb: it
        // shows 10, not 1000.
        option.price = 1000;
        option.rmb = 10;
        option.need_identity_card = needIdentityCard;
        PageNavigator.openWithdrawBankPage(from, option, 0, false);
        WithdrawBankActivity page = Robolectric.buildActivity(WithdrawBankActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // SignIn.idle is called after setup and again after the bank list opens, letting the work
        // those steps started run before the views are read.
        SignIn.idle();
        assertEquals("10", ((TextView) page.findViewById(R.id.withdraw_price)).getText().toString());

        ((EditText) page.findViewById(R.id.withdraw_username)).setText("Wang Fang");
        ((EditText) page.findViewById(R.id.withdraw_bank_no)).setText("6222020200112233445");
        ((EditText) page.findViewById(R.id.subbranch_et)).setText("Main Street");

        page.findViewById(R.id.withdraw_bank_rl).performClick();
        SignIn.idle();
        final ListView banks = (ListView) page.findViewById(R.id.withdraw_list);
        // The bank list is filled from a server reply, so it is waited on before item 0 is
        // clicked.
        assertTrue(SignIn.until(() -> banks.getAdapter().getCount() > 0));
        banks.performItemClick(null, 0, 0);
        final TextView bankName = (TextView) page.findViewById(R.id.withdraw_bank);
        // Picking item 0 writes its name into withdraw_bank, and the wait ends when the first bank
        // the server lists shows there.
        assertTrue(SignIn.until(() -> "Example Bank".contentEquals(bankName.getText())));

        page.findViewById(R.id.withdraw_province_rl).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        cities.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the dialog as it opens writes the preselected province and city into
        // province_et, joined by a space.
        assertEquals("北京市 北京市", ((TextView) page.findViewById(R.id.province_et)).getText().toString());
        return page;
    }
}

package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.framework.component.api.RingUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * The profile page (QuitActivity) renames the signed-in user on the app's server, opens the
 * background list and uses one of its backgrounds (the user keeps that background's address), then signs out
 * through the confirm dialog and leaves a guest, the server having ended the session.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitActivityTest {

    @Test
    public void renameThenSignOut() throws Exception {
        SignIn.as("13900000061");
        QuitActivity page = Robolectric.buildActivity(QuitActivity.class).setup().get();
        SignIn.idle();

        page.findViewById(R.id.nick_name_ll).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("newname");
        edit.findViewById(R.id.sureTxt).performClick();
        assertTrue(SignIn.until(() -> "newname".equals(KGRingApplication.getMyApplication().getUserData().getNickname())));
        assertEquals("newname", ((TextView) page.findViewById(R.id.nick_name)).getText().toString());

        // the background entry opens the background list, filled from the server
        page.findViewById(R.id.rl_bg).performClick();
        ModifyBackgroundActivity backgrounds = Robolectric.buildActivity(ModifyBackgroundActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) backgrounds.findViewById(R.id.ptr_recycle_parent)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() > 0));

        // using the second background stores that background's address, as the list gives it
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() >= 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        second.findViewById(R.id.use_but).performClick();
        assertTrue(SignIn.until(backgrounds::isFinishing));
        assertEquals("http://api.ring.example/stub/background?id=2", KGRingApplication.getMyApplication().getUserData().getBackground_url());

        // signing out ends the session on the server: a later request that still carries it is refused
        String session = CommonPrefs.getString(page, "session_id");
        assertEquals("000000", Calls.get(RingUrls.walletBalance, new HashMap<>()).getString("resCode"));
        page.findViewById(R.id.quit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        assertTrue(SignIn.until(() -> KGRingApplication.getMyApplication().isGuest()));
        CommonPrefs.saveString(page, "session_id", session);
        assertEquals("100005", Calls.get(RingUrls.walletBalance, new HashMap<>()).getString("resCode"));
    }

    /**
     * A user signed in by SMS code has the number of the account the server keeps: the profile shows it, masked,
     * and offers to unbind it.
     */
    @Test
    public void showsTheNumberOfAUserSignedInBySmsCode() throws Exception {
        SignIn.as("13900000070"); // registers
        SignIn.as("13900000070"); // signs in to the account by SMS code
        QuitActivity page = Robolectric.buildActivity(QuitActivity.class).setup().get();
        SignIn.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.phone_ll).getVisibility());
        assertEquals("139****0070", ((TextView) page.findViewById(R.id.phone_tv)).getText().toString());
        // unbinding it asks first, with the page's own words on the buttons
        page.findViewById(R.id.unbind_phone_tv).performClick();
        Dialog unbind = ShadowDialog.getLatestDialog();
        assertEquals("解除绑定", ((TextView) unbind.findViewById(R.id.ringtone_common_dialog_btn_ok)).getText().toString());
        assertEquals("取消", ((TextView) unbind.findViewById(R.id.ringtone_common_dialog_btn_cancel)).getText().toString());
    }
}

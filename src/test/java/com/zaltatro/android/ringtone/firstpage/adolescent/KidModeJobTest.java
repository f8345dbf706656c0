/*
 * Checks kid mode on a settings-opened page for a signed-in user. enterPassword taps the open
 * button, waits for the password field, fills it in and confirms. state reads the page's status
 * label. The test turns the mode on with 1234 and checks both the label and the user's is_kid
 * flag. It then tries 9999 and checks the flag is still 1, pops the back stack and closes the mode
 * with 1234. until drives the main looper while polling, because the page's work is posted there.
 */
package com.zaltatro.android.ringtone.firstpage.adolescent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * A signed-in user turns kid mode on with a 4-digit password; closing it needs the same
 * password, a wrong one leaves it on.
 */
@RunWith(RobolectricTestRunner.class)
public class KidModeJobTest {

    @Test
    public void openWithPasswordAndCloseOnlyWithTheSamePassword() throws Exception {
        SignIn.as("13800000013");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdolescentActivity.class).putExtra("FROM_INFO", "设置");
        final AdolescentActivity page = Robolectric.buildActivity(AdolescentActivity.class, intent).setup().get();
        assertEquals("青少年模式未开启", state(page));

        enterPassword(page, "1234");
        assertTrue(until(() -> "青少年模式已开启".equals(state(page))));
        // The user data must show is_kid set to 1, not just the label.
        assertEquals(1, KGRingApplication.getMyApplication().getUserData().is_kid);

        enterPassword(page, "9999");
        // Because the condition is never true, until runs all 100 rounds, about two seconds. This
        // gives any result of the wrong password time to land before the flag is checked.
        until(() -> false);
        assertEquals(1, KGRingApplication.getMyApplication().getUserData().is_kid);
        // Pops the top back-stack entry before the last attempt, so the next enterPassword starts
        // from the page below it.
        page.getSupportFragmentManager().popBackStackImmediate();

        enterPassword(page, "1234");
        assertTrue(until(() -> "青少年模式未开启".equals(state(page))));
    }

    private static String state(AdolescentActivity page) {
        TextView state = (TextView) page.findViewById(R.id.adolescent_model_tv);
        // Returns an empty string while the label is not in the view tree, so polling on state
        // never throws.
        return state == null ? "" : state.getText().toString();
    }

    /**
     * Waits for the password field to appear because the tap on adolescent_open shows it only
     * after posted work runs.
     */
    private static void enterPassword(AdolescentActivity page, String password) throws Exception {
        page.findViewById(R.id.adolescent_open).performClick();
        assertTrue(until(() -> page.findViewById(R.id.adolescent_password_input) != null));
        ((EditText) page.findViewById(R.id.adolescent_password_input)).setText(password);
        page.findViewById(R.id.adolescent_password_confirm).performClick();
    }

    /**
     * Makes at most 100 rounds, each idling the main looper and then sleeping 20 ms. It returns
     * the condition's value after the loop, so a caller can also use it as a fixed wait.
     */
    private static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.call();
    }
}

/*
 * Runs three dialogs on a Robolectric activity and checks what each shows and what it sends. The
 * delete dialog reports its choice by posting a Message to the handler it is given.
 * recordingHandler stores a copy of each delivered message in received. After every click the test
 * idles the main looper, so posted messages reach handleMessage before received is counted. The
 * other two tests check that the input and color dialogs open.
 */
package com.zaltatro.android.ringtone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Deleting an own DIY ringtone from the more menu: the confirm dialog names the ringtone, hands
 * the ringtone and its row to the page's handler only on OK, and sends nothing on cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteConfirmDialogTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test. Within the first test it is shared by both dialogs, so its counts add up across the
     * cancel and OK steps.
     */
    private final List<Message> received = new ArrayList<Message>();

    private Handler recordingHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message once handleMessage returns, so the fields are
                // copied into a fresh Message that the assertions can still read later.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                received.add(copy);
            }
        };
    }

    @Test
    public void confirmHandsItemAndRowToPageAndCancelSendsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ringtone ringtone = new Ringtone();
        ringtone.setSong("我的作品");

        DeleteRingtoneDialog dialog = new DeleteRingtoneDialog(activity, ringtone, "type_diy", recordingHandler(), 4);
        dialog.show();
        assertEquals("删除铃声：我的作品", ((TextView) dialog.findViewById(R.id.mess)).getText().toString());
        dialog.findViewById(R.id.ringtone_common_dialog_btn_cancel).performClick();
        // Cancel could post its message rather than handle it at once. Idling delivers anything
        // queued, so the zero count shows that nothing was sent, not just that nothing was
        // delivered yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());
        assertFalse(dialog.isShowing());

        // The cancelled dialog is already dismissed, so a new one is built with the same
        // arguments. received is still empty, so a size of 1 means OK sent exactly one message.
        dialog = new DeleteRingtoneDialog(activity, ringtone, "type_diy", recordingHandler(), 4);
        dialog.show();
        dialog.findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(10649, received.get(0).what);
        // arg1 carries the row position 4 given to the constructor. obj must be the very Ringtone
        // instance that was passed in, which is why assertSame is used rather than an equality
        // check.
        assertEquals(4, received.get(0).arg1);
        assertSame(ringtone, received.get(0).obj);
    }

    @Test
    public void multiInputDialogOpensEmptyWithOnlyTheFirstInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiInputDialog dialog = new MultiInputDialog(activity) {
        };
        dialog.firstInput = new EditText(activity);
        dialog.secondInput = new EditText(activity);
        dialog.thirdInput = new EditText(activity);
        dialog.fourthInput = new EditText(activity);
        // The text is set before show(), so the empty text checked after show() shows that opening
        // the dialog clears the first input.
        dialog.firstInput.setText("7");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("", dialog.firstInput.getText().toString());
        assertTrue(dialog.firstInput.isEnabled());
        assertFalse(dialog.secondInput.isEnabled());
    }

    @Test
    public void colorRingtoneDialogOpensOnThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorRingtoneBaseDialog dialog = new ColorRingtoneBaseDialog(activity) {
        };
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}

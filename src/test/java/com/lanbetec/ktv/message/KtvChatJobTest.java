/*
 * Opens MessageCenterActivity with extras that select MessageChatFragment, a recipient id and a
 * nickname, types into the chat input and presses send. The first test checks without polling:
 * after one main-looper idle the list holds the message and the message_chat provider table has a
 * row with its text and recipient. The second signs in two accounts through SignIn and waits for
 * the stored row's status to reach 2. It then signs in as the recipient and checks the message
 * center screens, reading subtitles with KtvFansInviteJobTest.texts.
 */
package com.lanbetec.ktv.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.invite.KtvFansInviteJobTest;
import com.lanbetec.ktv.message.fragment.MessageChatFragment;
import com.lanbetec.ktv.provider.message.MessageChatUri;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The private chat opened the way SocialNavigator.openChat opens it; a sent message shows
 * in the conversation and is kept in the message_chat table, and reaches the other user's message center.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvChatJobTest {

    @Test
    public void sentMessageShowsInChatAndIsStored() throws Exception {
        // The manifest application (KGRingApplication) has started the KTV module.
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = new Intent(app, MessageCenterActivity.class);
        // The fragment is chosen by its simple name, and to_user_id is passed as an int extra.
        intent.putExtra("_message_fragment", MessageChatFragment.class.getSimpleName());
        intent.putExtra("to_user_id", 5);
        intent.putExtra("_nickname", "Bob");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MessageChatFragment);

        ((TextView) activity.findViewById(R.id.et_message_chat_input_content)).setText("hello Bob");
        activity.findViewById(R.id.btn_message_chat_send).performClick();
        // A single idle must be enough, since the assertions follow with no polling.
        ShadowLooper.idleMainLooper();

        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.template_list);
        assertEquals(1, list.getAdapter().getAdapterItemCount());
        // Reads the first row of the whole table, so the test expects its message to be the first
        // row stored.
        try (Cursor c = app.getContentResolver().query(MessageChatUri.CONTENT_URI, new String[]{"message", "to_account_id"},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello Bob", c.getString(0));
            assertEquals(5, c.getInt(1));
        }
    }

    @Test
    public void sentMessageReachesTheOtherUsersMessageCenter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = SignIn.as("13900000641");
        String alice = SignIn.as("13900000642");
        // Waits until the sender, signed in last, is the app's current user.
        SignIn.until(() -> alice.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));

        Intent intent = new Intent(app, MessageCenterActivity.class);
        intent.putExtra("_message_fragment", MessageChatFragment.class.getSimpleName());
        // The id from SignIn is a numeric string and is parsed to the int extra the chat expects.
        intent.putExtra("to_user_id", Integer.parseInt(bob));
        intent.putExtra("_nickname", "Bob");
        MessageCenterActivity chat = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        // Lets the chat finish its start-up work before the message is typed.
        SignIn.idle();
        ((TextView) chat.findViewById(R.id.et_message_chat_input_content)).setText("hello Bob");
        chat.findViewById(R.id.btn_message_chat_send).performClick();
        // status 2: the server took the message
        assertTrue(SignIn.until(() -> {
            // Each poll opens a fresh cursor, closed by try-with-resources, so the latest status
            // is read.
            try (Cursor c = app.getContentResolver().query(MessageChatUri.CONTENT_URI, new String[]{"status"}, null, null, null)) {
                return c.moveToFirst() && c.getInt(0) == 2;
            }
        }));

        // Signs back in as the recipient and waits until the app reports that user.
        SignIn.as("13900000641");
        SignIn.until(() -> bob.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
        // Bob does not follow Alice: her conversation is listed under the private-message group row
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // The subtitle is the sender's nickname joined directly with the private-subtitle string.
        assertTrue(SignIn.until(() -> KtvFansInviteJobTest.texts(center.getWindow().getDecorView(), R.id.tv_message_subtitle).contains("user0642"
                + app.getString(R.string.message_private_subtitle))));
        // This fragment_tag value opens the private-message group screen, where the conversation's
        // last message text is expected.
        Intent group = new Intent(app, MessageCenterActivity.class).putExtra("fragment_tag", -4097);
        MessageCenterActivity strangers = Robolectric.buildActivity(MessageCenterActivity.class, group).setup().get();
        assertTrue(SignIn.until(() -> KtvFansInviteJobTest.texts(strangers.getWindow().getDecorView(), R.id.tv_message_subtitle).contains("hello Bob")));
    }
}

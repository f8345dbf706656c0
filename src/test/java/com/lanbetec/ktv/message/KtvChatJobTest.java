package com.lanbetec.ktv.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.message.fragment.MessageChatFragment;
import com.lanbetec.ktv.provider.message.MessageChatUri;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 64: the private chat opened the way SocialNavigator.openChat opens it; a sent message shows
 * in the conversation and is kept in the message_chat table.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvChatJobTest {

    @Test
    public void sentMessageShowsInChatAndIsStored() throws Exception {
        // The manifest application (KGRingApplication) has started the KTV module.
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = new Intent(app, MessageCenterActivity.class);
        intent.putExtra("_message_fragment", MessageChatFragment.class.getSimpleName());
        intent.putExtra("to_user_id", 5);
        intent.putExtra("_nickname", "Bob");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MessageChatFragment);

        ((TextView) activity.findViewById(R.id.et_message_chat_input_content)).setText("hello Bob");
        activity.findViewById(R.id.btn_message_chat_send).performClick();
        ShadowLooper.idleMainLooper();

        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.template_list);
        assertEquals(1, list.getAdapter().b());
        try (Cursor c = app.getContentResolver().query(MessageChatUri.CONTENT_URI, new String[]{"message", "to_account_id"},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello Bob", c.getString(0));
            assertEquals(5, c.getInt(1));
        }
    }
}

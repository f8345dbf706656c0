package com.zaltatro.android.ringtone.message.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanbetec.ktv.message.MessageCenterActivity;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 63: the message center lists what others did to the signed-in user; a reply to them shows up as
 * one unread comment row. Its KTV entry leads on to the private chats (job 64).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aReplyShowsAsOneUnreadComment() throws Exception {
        String me = SignIn.as("13900000063");
        SignIn.as("13900000064");
        SignIn.until(() -> !me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
        RingApi.getInstance().addRingComment("1001", "nice cut", "1001", me, 0, null, null);
        for (int i = 0; i < 20; i++) SignIn.idle();
        SignIn.as("13900000063");
        SignIn.until(() -> me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));

        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.common_listView);
        assertTrue(SignIn.until(() -> list.getAdapter() != null && rows(list).getCount() > 0));
        MessageRespone.MessageAllBean comment = (MessageRespone.MessageAllBean) rows(list).getItem(0);
        assertEquals("1", comment.getTotal());
        assertEquals("2", comment.getType());
        assertEquals("nice cut", comment.getFirst().content);

        // job 64: the header's KTV entry opens the KTV message center (private chats, notices)
        page.findViewById(R.id.msg_head_ktv_content).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MessageCenterActivity.class, next).setup().get().getSupportFragmentManager().getFragments());
    }
}

package com.zaltatro.android.ringtone.message.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetec.ktv.message.MessageCenterActivity;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.MessageTypes;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 63: the message center lists what others did to the signed-in user; a reply to them shows up as
 * one unread comment row. Its KTV entry leads on to the private chats (job 64).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Another user, signed in with otherPhone, does to me (user id me) what act does; then I sign back in with myPhone. */
    private static void byAnother(String otherPhone, String me, String myPhone, Runnable act) throws Exception {
        SignIn.as(otherPhone);
        SignIn.until(() -> !me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
        act.run();
        for (int i = 0; i < 20; i++) SignIn.idle();
        SignIn.as(myPhone);
        SignIn.until(() -> me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
    }

    @Test
    public void aReplyShowsAsOneUnreadComment() throws Exception {
        String me = SignIn.as("13900000063");
        byAnother("13900000064", me, "13900000063", () -> RingApi.getInstance().addRingComment("1001", "nice cut", "1001", me, 0, null, null));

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

    /** A like on my ringtone comes as a thumb row; opening it lists who liked it, by nickname. */
    @Test
    public void aLikeOpensIntoTheListOfWhoLikedIt() throws Exception {
        String me = SignIn.as("13900000067");
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.mp3");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        final String[] ringId = new String[1];
        RingApi.getInstance().uploadRing(audio.getPath(), "mine.mp3", "", "My Cut", "", "mp3", "0", "20", "", "1", "1", "1", "1",
                new HttpRequestHelper.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String body, HttpError error) {
                        try {
                            ringId[0] = new JSONObject(body).getJSONObject("response").getString("ringId");
                        } catch (JSONException e) {
                            throw new IllegalStateException(body, e);
                        }
                    }

                    @Override
                    public void onError2(int code, String message, HttpError error) {
                    }
                }, null);
        assertTrue(SignIn.until(() -> ringId[0] != null));
        byAnother("13900000068", me, "13900000067", () -> RingApi.getInstance().requestFollow(ringId[0], me, null, null));

        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.common_listView);
        assertTrue(SignIn.until(() -> list.getAdapter() != null && rows(list).getCount() > 0));
        int row = 0;
        while (!MessageTypes.MSG_TYPE_THUMB.equals(((MessageRespone.MessageAllBean) rows(list).getItem(row)).getType())) row++;
        rows(list).getView(row, null, list).findViewById(R.id.msg_all).performClick();
        SignIn.idle();

        RecyclerView likes = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> likes.getAdapter() != null && likes.getAdapter().getItemCount() > 0));
        likes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        likes.layout(0, 0, 1080, 1920);
        assertEquals("user0068", ((TextView) likes.getChildAt(0).findViewById(R.id.msg_nickname)).getText().toString());
    }
}

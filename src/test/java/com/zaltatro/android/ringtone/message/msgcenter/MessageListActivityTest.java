package com.zaltatro.android.ringtone.message.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.message.MessageCenterActivity;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.message.msgcenter.comment.SystemFragment;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.upload.thread.UploadThreadTest;
import com.zaltatro.android.ringtone.util.MessageTypes;
import com.zaltatro.android.ringtone.video.detail.VideoDetailActivity;
import com.zaltatro.framework.component.api.RingUrls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.RingServer;

/**
 * The message center lists what others did to the signed-in user, one row per kind with its unread
 * count, each opening its list; its KTV entry leads on to the private chats.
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

    /** The row of this type once the overview has come, or -1. */
    private static int row(ListView list, String type) throws Exception {
        int[] at = {-1};
        SignIn.until(() -> {
            if (list.getAdapter() == null) return false;
            for (int i = 0; i < rows(list).getCount(); i++) {
                if (type.equals(((MessageRespone.MessageAllBean) rows(list).getItem(i)).getType())) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    private static MessageRespone.MessageAllBean bean(ListView list, int row) {
        return (MessageRespone.MessageAllBean) rows(list).getItem(row);
    }

    /** Taps the row of this type; the list it opens, laid out once it has items. */
    private static RecyclerView open(MessageListActivity page, ListView list, String type) throws Exception {
        int row = row(list, type);
        rows(list).getView(row, null, list).findViewById(R.id.msg_all).performClick();
        SignIn.idle();
        RecyclerView items = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0));
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        return items;
    }

    private static JSONObject overview() throws Exception {
        return Calls.get(RingUrls.userMessageOverview, null).getJSONObject("response");
    }

    private static void unchecked(Callable<?> act) {
        try {
            act.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reached from Mine > 消息, the message center shows a signed-in user no 登录 row.
     * A comment on a ringtone's page comes as one unread 留言 row (type 9) that opens the list of such comments,
     * each opening its ringtone; opening the row marks only that kind read: the board comment stays unread.
     */
    @Test
    public void aRingtoneCommentIsALeaveWordRowReadOnItsOwn() throws Exception {
        String me = SignIn.as("13900000063");
        byAnother("13900000064", me, "13900000063", () -> {
            RingApi.getInstance().addRingComment("1001", "nice cut", "1001", me, 0, null, null);
            RingApi.getInstance().addComment(me, "", me, "hello board", 1, null, null);
        });

        // Mine > 消息 opens the message center, which offers a signed-in user no 登录 row
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main.findViewById(R.id.ring_message).performClick();
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), center.getComponent().getClassName());
        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class, center).setup().get();
        ListView list = (ListView) page.findViewById(R.id.common_listView);
        MessageRespone.MessageAllBean comment = bean(list, row(list, MessageTypes.MSG_TYPE_RING_COMMENT));
        assertFalse(page.findViewById(R.id.msg_login).isShown());
        assertEquals("1", comment.getTotal());
        assertEquals("nice cut", comment.getFirst().content);
        assertEquals("1", bean(list, row(list, MessageTypes.MSG_TYPE_COMMENT)).getTotal());

        RecyclerView items = open(page, list, MessageTypes.MSG_TYPE_RING_COMMENT);
        assertEquals("nice cut", ((TextView) items.getChildAt(0).findViewById(R.id.msg_content)).getText().toString());
        items.getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(RingtoneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((Ringtone) detail.getSerializableExtra("DETAIL_RINGTONE")).getId());

        // the row marks its kind read a moment after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(SignIn.until(() -> "0".equals(overview().getJSONObject("diy_comment").getString("total"))));
        assertEquals("1", overview().getJSONObject("comment").getString("total"));
        MessageListActivity again = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.common_listView);
        assertEquals("1", bean(list2, row(list2, MessageTypes.MSG_TYPE_COMMENT)).getTotal());
        assertEquals("0", bean(list2, row(list2, MessageTypes.MSG_TYPE_RING_COMMENT)).getTotal());

        // the header's KTV entry opens the KTV message center (private chats, notices)
        again.findViewById(R.id.msg_head_ktv_content).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MessageCenterActivity.class, next).setup().get().getSupportFragmentManager().getFragments());
    }

    /** A guest (a fresh install, no one signed in) reaches the message center from Mine > 消息 and is offered its 登录 row. */
    @Test
    public void aGuestIsOfferedTheLoginRow() throws Exception {
        RingServer.start();
        assertTrue(KGRingApplication.getMyApplication().isGuest());
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main.findViewById(R.id.ring_message).performClick();
        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView login = (TextView) page.findViewById(R.id.msg_to_login);
        assertTrue(SignIn.until(login::isShown));
        assertEquals("登录", login.getText().toString());
    }

    /**
     * A note on my message board comes as a 评论 row (type 2) that opens the note itself: a long press on it offers
     * to delete it, and a reply from there lands under it on the board, which now counts two.
     */
    @Test
    public void aBoardNoteOpensIntoItsThreadAndTakesAReply() throws Exception {
        String me = SignIn.as("13900000065");
        byAnother("13900000066", me, "13900000065", () -> RingApi.getInstance().addComment(me, "", me, "hello board", 1, null, null));

        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.common_listView);
        RecyclerView items = open(page, list, MessageTypes.MSG_TYPE_COMMENT);
        View note = items.getChildAt(0);
        assertEquals("hello board", ((TextView) note.findViewById(R.id.message_comment_top_content)).getText().toString());
        assertEquals("user0066", ((TextView) note.findViewById(R.id.message_comment_top_name)).getText().toString());

        note.performLongClick();
        SignIn.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        note.findViewById(R.id.message_comment_reply).performClick();
        ((EditText) page.findViewById(R.id.msg_chat_edt)).setText("thanks");
        page.findViewById(R.id.msg_send).performClick();
        Map<String, String> board = new HashMap<>();
        board.put("targetId", me);
        board.put("pageIndex", "0");
        board.put("pageSize", "10");
        board.put("type", "1");
        assertTrue(SignIn.until(() -> {
            JSONArray notes = Calls.get(RingUrls.userCommentList, board).getJSONObject("response").getJSONArray("comment_list");
            JSONArray replies = notes.getJSONObject(0).getJSONArray("sub_comment_list");
            return replies.length() == 1 && "thanks".equals(replies.getJSONObject(0).getString("content"));
        }));
        Map<String, String> user = new HashMap<>();
        user.put("userId", me);
        assertEquals("2", Calls.get(RingUrls.userMainPage, user).getJSONObject("response").getString("comment_total"));
    }

    /** A like of my video comes as a 视频点赞 row; the liked video, by name, opens from its list. */
    @Test
    public void aVideoLikeOpensTheVideo() throws Exception {
        String me = SignIn.as("13900000069");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "my-clip.mp4");
        Files.write(file.toPath(), "my clip".getBytes());
        Map<String, String> clip = new HashMap<>();
        clip.put("content", "My clip");
        clip.put("filename", UploadThreadTest.upload(file).remoteName);
        String videoId = Calls.post(RingUrls.ringShowVideoDiyAdd, clip).getJSONObject("response").getString("video_id");
        Map<String, String> like = new HashMap<>();
        like.put("video_id", videoId);
        try {
            byAnother("13900000070", me, "13900000069", () -> unchecked(() -> Calls.post(RingUrls.ringShowVideoLike, like)));

            MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class).setup().get();
            ListView list = (ListView) page.findViewById(R.id.common_listView);
            RecyclerView items = open(page, list, MessageTypes.MSG_TYPE_PRAISE_VIDEO);
            assertTrue(((TextView) items.getChildAt(0).findViewById(R.id.msg_content)).getText().toString().endsWith("My clip"));
            items.getChildAt(0).performClick();
            Intent video = shadowOf(page).getNextStartedActivity();
            assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
            assertEquals(videoId, video.getStringExtra("VIDEO_ID"));
        } finally {
            // the clip leaves the public video lists, which other jobs' tests read from the top
            SignIn.as("13900000069");
            Calls.post(RingUrls.ringShowVideoDiyDelete, like);
        }
    }

    /** The system messages page asks the message list for type 6; with none stored it ends empty. */
    @Test
    public void theSystemMessagesPageListsNoneWhenThereAreNone() throws Exception {
        SignIn.as("13900000073");
        MessageRespone.MessageAllBean system = new MessageRespone.MessageAllBean();
        system.setType(MessageTypes.MSG_TYPE_SYSTEM);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("isNotify", true).putExtra("sys_push_bean", system);
        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        PullRefreshLoadRecyclerViewFor5sing messages = (PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.com_msg_recyclerview);
        SystemFragment fragment = (SystemFragment) page.getSupportFragmentManager().getFragments().get(0);
        Field oldNextPage = SystemFragment.class.getDeclaredField("oldNextPage");
        oldNextPage.setAccessible(true);
        // the answer has come as the message lists (new ones, and the first page of the read ones) and names no further page
        assertTrue(SignIn.until(() -> "".equals(oldNextPage.get(fragment))));
        assertEquals(0, messages.getRecyclerView().getAdapter().getItemCount());
    }

    /** The new-fans count counts those who came since the fans list was last opened. */
    @Test
    public void newFansAreThoseSinceTheFansListWasOpened() throws Exception {
        String me = SignIn.as("13900000071");
        Map<String, String> follow = new HashMap<>();
        follow.put("user_id", me);
        byAnother("13900000072", me, "13900000071", () -> unchecked(() -> Calls.post(RingUrls.userNoticeAdd, follow)));

        assertEquals(1, Calls.get(RingUrls.userNoticeFansNewCount, null).getJSONObject("response").getInt("count"));
        if (ApiUrls.FANS_LIST == null) ApiUrls.init();
        JSONObject fans = Calls.get(ApiUrls.FANS_LIST, null).getJSONObject("response");
        assertEquals(1, fans.getJSONArray("fan_new_list").length());
        assertEquals(0, Calls.get(RingUrls.userNoticeFansNewCount, null).getJSONObject("response").getInt("count"));
        fans = Calls.get(ApiUrls.FANS_LIST, null).getJSONObject("response");
        assertEquals(0, fans.getJSONArray("fan_new_list").length());
        assertEquals(1, fans.getJSONArray("fan_old_list").length());
    }

    /** A like on my ringtone comes as a thumb row; opening it lists who liked it, by nickname. */
    @Test
    public void aLikeOpensIntoTheListOfWhoLikedIt() throws Exception {
        String me = SignIn.as("13900000067");
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.mp3");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        String uploaded = Calls.upload(audio);
        String ringId = new JSONObject(Calls.api(l -> RingApi.getInstance().uploadRing(audio.getPath(), uploaded, "", "My Cut", "", "mp3",
                "0", "20", "", "1", "1", "1", "1", l, null))).getJSONObject("response").getString("ringId");
        byAnother("13900000068", me, "13900000067", () -> RingApi.getInstance().requestFollow(ringId, me, null, null));

        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView likes = open(page, (ListView) page.findViewById(R.id.common_listView), MessageTypes.MSG_TYPE_THUMB);
        assertEquals("user0068", ((TextView) likes.getChildAt(0).findViewById(R.id.msg_nickname)).getText().toString());
    }

    /** Back, pressed twice, from an opened list marks that kind read and returns once, to the message center. */
    @Test
    public void backTwiceFromAnOpenedListReturnsToTheMessageCenter() throws Exception {
        String me = SignIn.as("13900000076");
        byAnother("13900000077", me, "13900000076", () -> RingApi.getInstance().addComment(me, "", me, "hello back", 1, null, null));

        MessageListActivity page = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        open(page, (ListView) page.findViewById(R.id.common_listView), MessageTypes.MSG_TYPE_COMMENT);
        assertEquals(1, page.getSupportFragmentManager().getBackStackEntryCount());

        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (int i = 0; i < 20; i++) SignIn.idle();
        assertTrue(SignIn.until(() -> page.getSupportFragmentManager().getBackStackEntryCount() == 0));
        assertFalse(page.isFinishing());
    }
}

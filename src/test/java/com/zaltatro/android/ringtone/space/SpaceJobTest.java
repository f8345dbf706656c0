package com.zaltatro.android.ringtone.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.model.User;
import com.lanbetec.ktv.invite.InviteFriendActivity;
import com.lanbetec.ktv.message.MessageCenterActivity;
import com.zaltatro.android.ringtone.space.fans.FansFragment;
import com.zaltatro.android.ringtone.space.fans.UserAttentionFragment;
import com.zaltatro.android.ringtone.widget.ListPageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.LogoutActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.check.logout.LogoutFragment;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.uploadring.DiyToUploadActivity;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.search.SearchJobTest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import localserver.RingServer;

/**
 * A user's space shows the profile from the server, its header readable (the name once, the id and the
 * counts with their words); following raises the fans count, kept by the server. A visitor's 私信 opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobTest {

    private SpaceActivity open(Activity from) throws Exception {
        PageNavigator.openSpacePage(from, "10002", false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();
        final TextView name = (TextView) space.findViewById(R.id.space_name_tv);
        assertTrue(SignIn.until(() -> "Beat Lab".contentEquals(name.getText())));
        return space;
    }

    @Test
    public void followFromTheSpacePageCountsAFan() throws Exception {
        final String me = SignIn.as("13800000069");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SpaceActivity space = open(from);
        final TextView fans = (TextView) space.findViewById(R.id.homepage_user_follow);
        assertEquals("0", fans.getText().toString());
        // the header shows the name once, the id and each count with its word, and the follow control its word
        View header = space.findViewById(R.id.gallery_header_rl);
        assertEquals(1, shown(header, "Beat Lab") + (space.findViewById(R.id.user_title).isShown() ? 1 : 0));
        for (String word : new String[]{"ID", "粉丝", "关注", "留言"}) assertEquals(word, 1, shown(header, word));
        assertEquals(1, shown(space.findViewById(R.id.space_to_notice), "关注"));
        // 私信, among the visitor's controls, opens the chat with that user
        TextView chat = (TextView) space.findViewById(R.id.space_chart_tv);
        assertEquals(1, shown(space.findViewById(R.id.space_more_rl), "私信"));
        assertTrue(chat.getWidth() > 0 && chat.getHeight() > 0);
        chat.performClick();
        Intent talk = shadowOf(space).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(((TextView) space.findViewById(R.id.space_user_id_tv)).getText().toString(), "" + talk.getIntExtra("to_user_id", 0));

        space.findViewById(R.id.space_to_notice).performClick();
        assertTrue(SignIn.until(() -> "1".contentEquals(fans.getText())));

        SpaceActivity second = open(from);
        TextView again = (TextView) second.findViewById(R.id.homepage_user_follow);
        assertEquals("1", again.getText().toString());

        // the fans list of that user now holds me
        again.performClick();
        SignIn.idle();
        FansFragment fansPage = (FansFragment) second.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ListPageView list = (ListPageView) fansPage.getView().findViewById(R.id.common_listView);
        // the list sits inside the pull-to-refresh frame, which can only pull its own content
        assertTrue(list.getParent() instanceof PtrClassicFrameLayout);
        assertTrue(SignIn.until(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof User.UserInfo && me.equals(((User.UserInfo) row).getUser_id())) return true;
            }
            return false;
        }));
    }

    /** 更多 on another user's page offers 举报, not a ringtone's 设为彩铃 or 剪辑; a reason reports that user. */
    @Test
    public void moreOnAUsersPageReportsTheUser() throws Exception {
        SignIn.as("13800000053");
        SpaceActivity space = open(Robolectric.buildActivity(Activity.class).setup().get());
        space.findViewById(R.id.space_more_tv).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        View menu = more.findViewById(R.id.more_title).getRootView();
        assertEquals(1, shown(menu, "举报"));
        assertEquals(0, shown(menu, "设为彩铃") + shown(menu, "剪辑") + shown(menu, "回复"));
        more.findViewById(R.id.reply_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chatroom_report_dialog_politics).performClick();
        assertTrue(SignIn.until(() -> RingServer.received("report 10002") == 1));
    }

    private static int shown(View v, String text) {
        int n = v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += shown(((ViewGroup) v).getChildAt(i), text);
        return n;
    }

    /** In a user's space, the works feed shows the works with their author, and a work's share offers the targets. */
    @Test
    public void worksFeedShowsTheWorksAndShares() throws Exception {
        RingServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SpaceActivity space = open(from);
        final RecyclerView feed = ((PullRefreshLoadRecyclerViewFor5sing) space.findViewById(R.id.community_list_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> feed.getChildCount() > 0));
        assertTrue(feed.getHeight() > 0);
        View first = feed.getChildAt(0);
        assertEquals("Golden Hour (full)", ((TextView) first.findViewById(R.id.ringtone_title)).getText().toString());
        assertEquals("Beat Lab", ((TextView) first.findViewById(R.id.ringtone_user_name)).getText().toString());

        first.findViewById(R.id.ringtone_share).performClick();
        SignIn.idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(5, ((GridView) share.findViewById(R.id.share_gridview)).getAdapter().getCount());
    }

    @Test
    public void messageLeftOnTheBoardIsKept() throws Exception {
        SignIn.as("13800000070");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openSpacePageWithMessage(from, "10001", "Lin Yue", false);
        SpaceActivity board = Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // the board's first page (empty) must be in before the send, or it would replace the sent message
        assertTrue(SignIn.until(() -> board.findViewById(R.id.message_nodata_img).getVisibility() == View.VISIBLE));
        ((EditText) board.findViewById(R.id.msg_chat_edt)).setText("nice tones!");
        board.findViewById(R.id.msg_send).performClick();
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) board.findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 1));

        PageNavigator.openSpacePageWithMessage(from, "10001", "Lin Yue", false);
        SpaceActivity again = Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        final RecyclerView shown = ((PullRefreshLoadRecyclerViewFor5sing) again.findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> shown.getAdapter().getItemCount() == 1));
    }

    /** A reply on my board whose sender has since deleted the account shows no sender; tapping its avatar opens nothing. */
    @Test
    public void replyFromADeletedAccountKeepsTheBoardOpen() throws Exception {
        String me = SignIn.as("13800000071");
        String noteId = post(me, me, "my own note", 1);
        String leaving = "13800000072";
        SignIn.as(leaving);
        post(noteId, me, "hi back", 2);
        deleteAccount(leaving);

        SignIn.as("13800000071");
        SpaceActivity page = openBoard(me);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getChildCount() == 1));
        final RecyclerView replies = (RecyclerView) list.getChildAt(0).findViewById(R.id.message_reply_recyclerview);
        assertTrue(SignIn.until(() -> replies.getChildCount() == 1));
        View replyRow = replies.getChildAt(0);
        assertTrue(((TextView) replyRow.findViewById(R.id.message_reply_content)).getText().toString().endsWith("hi back"));
        replyRow.findViewById(R.id.message_created_image).performClick();
        SignIn.idle();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** A note left on my board by a user who has since deleted the account still shows on the board. */
    @Test
    public void noteFromADeletedAccountStillShowsOnTheBoard() throws Exception {
        String me = SignIn.as("13800000073");
        String leaving = "13800000074";
        SignIn.as(leaving);
        post(me, me, "bye board", 1);
        deleteAccount(leaving);

        SignIn.as("13800000073");
        SpaceActivity page = openBoard(me);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getChildCount() == 1));
        assertEquals("bye board", ((TextView) list.getChildAt(0).findViewById(R.id.message_top_content)).getText().toString());
        list.getChildAt(0).findViewById(R.id.message_created_image).performClick();
        SignIn.idle();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The signed-in user, whose number is phone, deletes the account through the deletion page's SMS check. */
    public static void deleteAccount(String phone) throws Exception {
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        SignIn.idle();
        ((LogoutFragment.LogoutJsInterface) shadowOf((WebView) logout.findViewById(R.id.webview)).getJavascriptInterface("listner")).logoffAccount();
        assertTrue(SignIn.until(() -> KGRingApplication.getMyApplication().logoutPhoneVerifyTime != 0));
        ((EditText) logout.findViewById(R.id.login_user_password_et)).setText(RingServer.smsInbox(AccountCodec.encode(phone)));
        logout.findViewById(R.id.logout_confirm).performClick();
        assertTrue(SignIn.until(logout::isFinishing));
    }

    /** From my own space, my follows page has the phone-contacts row, which opens the contact invite. My space offers 上传, not 关注. */
    @Test
    public void myFollowsPageOpensTheContactInvite() throws Exception {
        String me = SignIn.as("13800000068");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openSpacePage(from, me, false);
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        final TextView follows = (TextView) space.findViewById(R.id.homepage_user_fans);
        assertTrue(SignIn.until(() -> follows.getText().length() > 0));
        // my own page offers 上传, which opens the upload page, and none of a visitor's controls (关注 is only the count's word)
        View content = space.findViewById(android.R.id.content);
        assertEquals(1, shown(space.findViewById(R.id.space_upload_ll), "上传"));
        assertEquals(1, shown(content, "关注"));
        assertEquals(0, shown(content, "私信") + shown(content, "更多"));
        space.findViewById(R.id.space_upload_ll).performClick();
        assertEquals(DiyToUploadActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
        follows.performClick();
        SignIn.idle();
        UserAttentionFragment page = (UserAttentionFragment) space.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page.getView().findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // tall enough for every row: the recommended users above the contacts row are all the others signed up so far
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(19200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 19200);
        View contacts = null;
        for (int i = 0; i < list.getChildCount() && contacts == null; i++) contacts = list.getChildAt(i).findViewById(R.id.user_contact_rl);
        contacts.performClick();
        Intent invite = shadowOf(space).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(1, invite.getIntExtra("bundle_is_read", 0));
    }

    /** A user's space whose answer carries an empty message count opens and counts no messages. */
    @Test
    @SuppressWarnings("unchecked")
    public void spaceWithAnEmptyMessageCountOpens() throws Exception {
        RingServer.start();
        final RingServer.Route real = RingServer.route("/user/main_page", null);
        RingServer.route("/user/main_page", r -> {
            RingServer.route("/user/main_page", real);
            Map<String, Object> answer = (Map<String, Object>) real.handle(r);
            answer.put("comment_total", "");
            return answer;
        });
        SpaceActivity space = open(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("0", ((TextView) space.findViewById(R.id.homepage_user_message)).getText().toString());
    }

    /** Posts a note (type 1) on owner's board, or a reply (type 2) to the note with that id, as the signed-in user; its id. */
    private static String post(String target, String owner, String text, int type) throws Exception {
        String answer = Calls.api(l -> RingApi.getInstance().addComment(target, "", owner, text, type, l, new HttpError(0)));
        assertFalse(answer, answer.startsWith("error "));
        return new JSONObject(answer).getJSONObject("response").getString("comment_id");
    }

    private static SpaceActivity openBoard(String owner) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openSpacePageWithMessage(from, owner, "me", false);
        return Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The row at position, scrolled to as a user scrolls the board. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        SignIn.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Tapping my own reply offers its delete; after a cancel, what I send is a new note on the board. */
    @Test
    public void messageAfterACancelledDeleteIsANewNote() throws Exception {
        String me = SignIn.as("13800009501");
        post(post(me, me, "my note", 1), me, "my reply", 2);
        SpaceActivity page = openBoard(me);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getChildCount() == 1));
        final RecyclerView replies = (RecyclerView) list.getChildAt(0).findViewById(R.id.message_reply_recyclerview);
        assertTrue(SignIn.until(() -> replies.getChildCount() == 1));
        replies.getChildAt(0).findViewById(R.id.message_reply_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_common_dialog_btn_cancel).performClick();
        ((EditText) page.findViewById(R.id.msg_chat_edt)).setText("a new note");
        page.findViewById(R.id.msg_send).performClick();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("a new note", ((TextView) row(list, 0).findViewById(R.id.message_top_content)).getText().toString());
    }

    /** A next page of the board that fails (the network drops) is the page a tap on the footer loads, once the network is back. */
    @Test
    public void failedNextBoardPageLoadsOnRetry() throws Exception {
        String me = SignIn.as("13800007801");
        for (int i = 1; i <= 11; i++) post(me, me, "note " + i, 1);
        PullRefreshLoadRecyclerViewFor5sing board = (PullRefreshLoadRecyclerViewFor5sing) openBoard(me).findViewById(R.id.message_recyclerview);
        final RecyclerView list = board.getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 10));
        SearchJobTest.serverOutOfReach();
        list.scrollBy(0, 100000); // the list reaches its end
        final TextView footer = (TextView) board.getLoadMoreView().getChildAt(0);
        assertTrue(SignIn.until(() -> "加载失败，点击重试".contentEquals(footer.getText())));
        RingServer.start();
        board.getLoadMoreView().performClick();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 11));
        assertEquals("note 1", ((TextView) row(list, 10).findViewById(R.id.message_top_content)).getText().toString());
    }

    private static int replies(RecyclerView list, int position) throws InterruptedException {
        return ((RecyclerView) row(list, position).findViewById(R.id.message_reply_recyclerview)).getAdapter().getItemCount();
    }

    /** Each note's more-replies link loads that note's next replies, also after another note's were loaded. */
    @Test
    public void moreRepliesOfASecondNoteLoadItsOwn() throws Exception {
        String me = SignIn.as("13800008901");
        for (String note : new String[]{post(me, me, "first", 1), post(me, me, "second", 1)}) {
            for (int i = 1; i <= 11; i++) post(note, me, "reply " + i, 2);
        }
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) openBoard(me).findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(10, replies(list, 0));
        assertEquals(10, replies(list, 1));
        row(list, 0).findViewById(R.id.msg_loadmore_sublist_tv).performClick();
        assertTrue(SignIn.until(() -> replies(list, 0) == 11));
        row(list, 1).findViewById(R.id.msg_loadmore_sublist_tv).performClick();
        assertTrue(SignIn.until(() -> replies(list, 1) == 11));
    }

    /** A note's next replies that fail to load (the network drops) are the ones the next tap loads. */
    @Test
    public void failedMoreRepliesLoadOnTheNextTap() throws Exception {
        String me = SignIn.as("13800007802");
        String note = post(me, me, "note", 1);
        for (int i = 1; i <= 11; i++) post(note, me, "reply " + i, 2);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) openBoard(me).findViewById(R.id.message_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 1));
        SearchJobTest.serverOutOfReach();
        row(list, 0).findViewById(R.id.msg_loadmore_sublist_tv).performClick();
        SearchJobTest.settle(50);
        RingServer.start();
        row(list, 0).findViewById(R.id.msg_loadmore_sublist_tv).performClick();
        assertTrue(SignIn.until(() -> replies(list, 0) == 11));
    }
}

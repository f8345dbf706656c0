/*
 * Robolectric tests of the ringtone detail page and its comments, plus helpers that the other
 * community tests call. openDetail starts the local server, opens the page through PageNavigator
 * as the app's lists do, builds the activity from the recorded intent and lets it settle.
 * showsText and endingWith search a view tree depth-first for a text view whose text matches
 * exactly or by suffix. openComments and send hold the steps the tests repeat: open the comment
 * pane, then type and send a message, each followed by settling. The tests sign in as one user or
 * another before each step that writes.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.space.SignIn;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ringtone detail page, opened the way the lists open it, shows the ringtone; a signed-in
 * user opens its comments from the header, posts one and sees it in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneDetailJobTest {
    /**
     * Fills only id, song and singer; every other field of the Ringtone keeps its default.
     */
    static Ringtone ring(String id, String song, String singer) {
        Ringtone r = new Ringtone();
        r.setId(id);
        r.setSong(song);
        r.setSinger(singer);
        return r;
    }

    /**
     * Opens the detail page for ringtone, as the lists do, and returns it after 100 settle rounds
     * so its first loads have been handled.
     */
    public static RingtoneDetailActivity openDetail(Ringtone ringtone) throws Exception {
        localserver.RingServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openRingtoneDetailPage(caller, ringtone, false);
        // The page is never launched for real: the intent that PageNavigator starts is read back
        // from the caller's shadow.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        RingtoneDetailActivity detail = Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup().get();
        SearchJobTest.settle(100);
        return detail;
    }

    /**
     * Returns true when view, or any view under it, is a TextView whose whole text equals text.
     * Visibility is not checked, so hidden views count too.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void detailShowsTheRingtoneAndPostsAComment() throws Exception {
        SignIn.as("13800000019");
        RingtoneDetailActivity detail = openDetail(ring("1002", "Rain on Glass", "Chen Mo"));
        // The singer passed to ring must be what the header shows.
        assertEquals("Chen Mo", ((TextView) detail.findViewById(R.id.ringtone_singer)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ringtone_detail_head).getVisibility());
        // its 更多 offers 剪辑
        detail.findViewById(R.id.ringtone_more).performClick();
        // The latest dialog is the one that ringtone_more opened, and its cut entry must be on
        // screen.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cut_ll).isShown());

        detail.findViewById(R.id.ringtone_message).performClick();
        SearchJobTest.settle(50);
        ((EditText) detail.findViewById(R.id.msg_chat_edt)).setText("Lovely tone");
        detail.findViewById(R.id.msg_send).performClick();
        SearchJobTest.settle(50);
        // The list is read only after the send has settled, so row 0 is laid out with the new
        // comment.
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) detail.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        // The comment just sent must show in the first row.
        assertTrue(showsText(list.getChildAt(0), "Lovely tone"));
    }

    /**
     * Depth-first search for the first TextView whose text ends with text, or null if none. It
     * matches by suffix because reply rows put other text before the content, as the " : Thanks"
     * lookup below relies on.
     */
    static View endingWith(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = endingWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the header's message button, settles, and returns the inner RecyclerView of the comment
     * list.
     */
    static RecyclerView openComments(RingtoneDetailActivity detail) throws Exception {
        detail.findViewById(R.id.ringtone_message).performClick();
        SearchJobTest.settle(50);
        return ((PullRefreshLoadRecyclerViewFor5sing) detail.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
    }

    /**
     * The message goes to whatever target the pane currently holds: a comment after a tap on its
     * row, otherwise the ringtone.
     */
    static void send(RingtoneDetailActivity detail, String text) throws Exception {
        ((EditText) detail.findViewById(R.id.msg_chat_edt)).setText(text);
        detail.findViewById(R.id.msg_send).performClick();
        SearchJobTest.settle(50);
    }

    @Test
    public void commentAfterKeepingOwnReplyGoesToTheRingtone() throws Exception {
        // The first account posts the top-level comment that the second account answers.
        SignIn.as("13800000119");
        RingtoneDetailActivity first = openDetail(ring("1002", "Rain on Glass", "Chen Mo"));
        openComments(first);
        send(first, "Nice beat");

        SignIn.as("13800000219");
        RingtoneDetailActivity detail = openDetail(ring("1002", "Rain on Glass", "Chen Mo"));
        RecyclerView list = openComments(detail);
        // endingWith finds the text view deep inside a row. The loop below climbs to the direct
        // child of list, which is the comment's row, and fails with an exception if the text was
        // not found.
        View comment = endingWith(list, "Nice beat");
        while (comment.getParent() != list) comment = (View) comment.getParent();
        // Tapping the row's first line makes the next send a reply to that comment.
        comment.findViewById(R.id.line_first_ll).performClick();
        send(detail, "Thanks");
        // a tap on one's own reply offers its delete; the user keeps it
        endingWith(list, " : Thanks").performClick();
        // Cancel closes the delete dialog and keeps the reply.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_common_dialog_btn_cancel).performClick();
        // This must go to the ringtone as a new comment, not as a further reply to "Nice beat".
        send(detail, "Second listen");
        // The newest top-level comment is the first row, and its top content must be exactly the
        // text just sent.
        assertEquals("Second listen", ((TextView) list.getChildAt(0).findViewById(R.id.message_top_content)).getText().toString());
    }
}

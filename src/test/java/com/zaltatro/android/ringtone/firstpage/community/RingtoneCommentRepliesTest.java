package com.zaltatro.android.ringtone.firstpage.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.framework.component.api.RingUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The comments of a ringtone's page: a reply stays under the comment it answers when the page is opened
 * again; the first ten replies come with the comment and "load more" brings the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneCommentRepliesTest {

    private static Map<String, String> comment(String targetId, String toId, String content, int type) {
        Map<String, String> p = new HashMap<>();
        p.put("ringId", "1004");
        p.put("targetId", targetId);
        p.put("toId", toId);
        p.put("content", content);
        p.put("type", "" + type);
        return p;
    }

    /** The detail page of the ringtone with its comments open, the comment list laid out. */
    private static RecyclerView comments(RingtoneDetailActivity detail) throws Exception {
        detail.findViewById(R.id.ringtone_message).performClick();
        SearchJobTest.settle(50);
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) detail.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static RecyclerView replies(RecyclerView list) {
        return (RecyclerView) list.getChildAt(0).findViewById(R.id.message_reply_recyclerview);
    }

    @Test
    public void aReplyStaysUnderItsCommentAndMoreRepliesLoadOnDemand() throws Exception {
        String author = SignIn.as("13800000101");
        String first = Calls.post(RingUrls.ringCommentAdd, comment("1004", "", "Great intro", 1))
                .getJSONObject("response").getString("comment_id");
        SignIn.as("13800000102");
        for (int i = 1; i <= 10; i++) Calls.post(RingUrls.ringCommentAdd, comment(first, author, "agreed " + i, 2));

        // the eleventh reply, written on the page: a tap on the comment answers it
        RingtoneDetailActivity detail = RingtoneDetailJobTest.openDetail(RingtoneDetailJobTest.ring("1004", "Old Radio", "Wang Fei"));
        RecyclerView list = comments(detail);
        list.getChildAt(0).findViewById(R.id.line_first_ll).performClick();
        ((EditText) detail.findViewById(R.id.msg_chat_edt)).setText("me too");
        detail.findViewById(R.id.msg_send).performClick();
        SearchJobTest.settle(50);

        // opened again: the comment comes with its first ten replies, oldest first, and offers the rest
        RingtoneDetailActivity again = RingtoneDetailJobTest.openDetail(RingtoneDetailJobTest.ring("1004", "Old Radio", "Wang Fei"));
        RecyclerView list2 = comments(again);
        assertEquals(1, list2.getAdapter().getItemCount());
        assertEquals(10, replies(list2).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, replies(list2).getVisibility());
        View more = list2.getChildAt(0).findViewById(R.id.msg_loadmore_sublist_tv);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        assertTrue(SignIn.until(() -> replies(list2).getAdapter().getItemCount() == 11));
        layOut(list2);
        assertEquals(View.GONE, list2.getChildAt(0).findViewById(R.id.msg_loadmore_sublist_tv).getVisibility());
        // the reply written on the page answers the comment's author
        Map<String, String> second = new HashMap<>();
        second.put("targetId", first);
        second.put("pageIndex", "1");
        second.put("pageSize", "10");
        second.put("type", "2");
        JSONObject last = Calls.get(RingUrls.ringCommentList, second).getJSONObject("response").getJSONArray("comment_list").getJSONObject(0);
        assertEquals("me too", last.getString("content"));
        assertEquals(author, last.getString("to_id"));
    }
}

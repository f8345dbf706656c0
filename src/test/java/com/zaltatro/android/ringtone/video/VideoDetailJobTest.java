package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.space.SpaceJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.framework.component.api.RingUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * A video tapped in the list opens the detail pager on that video, with its like, comment and share
 * counts under their icons and the set button on one line; its comment button
 * opens the comment panel, where a signed-in user's comment is posted and listed, and a reply to it is kept
 * under it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobTest {

    @Test
    public void tappedVideoOpensDetailAndTakesAComment() throws Exception {
        SignIn.as("13800000043");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoListPage(caller, 0, "首页");
        Activity home = VideoPages.next(caller);

        VideoPages.tap(home, "Dancing dog");
        Activity detail = VideoPages.next(home);
        assertTrue(VideoPages.shows(detail, "Dancing dog"));
        // like, comment and share each show a placeholder above their count; the set button keeps its word on one line
        for (int id : new int[]{R.id.video_like, R.id.video_comment, R.id.video_share}) {
            assertNotNull(((TextView) detail.findViewById(id)).getCompoundDrawables()[1]);
        }
        assertEquals(1, ((TextView) detail.findViewById(R.id.video_set)).getLineCount());

        detail.findViewById(R.id.video_comment).performClick();
        SearchJobTest.settle(100);
        assertTrue(VideoPages.shows(detail, "暂无评论，快来抢沙发"));
        ((EditText) detail.findViewById(R.id.msg_chat_edt)).setText("What a dog");
        VideoPages.tap(detail, "发送");
        assertTrue(VideoPages.shows(detail, "What a dog"));
        assertTrue(VideoPages.shows(detail, "评论  1"));

        // a tap on the comment answers it: the reply is kept under it, not as a comment of its own
        RecyclerView comments = ((PullRefreshLoadRecyclerViewFor5sing) detail.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        View first = comments.getChildAt(0);
        if (first.findViewById(R.id.line_first_ll) == null) first = comments.getChildAt(1); // below a pinned ad row
        first.findViewById(R.id.line_first_ll).performClick();
        ((EditText) detail.findViewById(R.id.msg_chat_edt)).setText("Good boy");
        VideoPages.tap(detail, "发送");
        assertTrue(VideoPages.shows(detail, "评论  2"));
        String videoId = videoIdOf("Dancing dog");
        Map<String, String> page = new HashMap<>();
        page.put("video_id", videoId);
        page.put("target_id", videoId);
        page.put("page_index", "0");
        page.put("page_size", "10");
        page.put("type", "1");
        JSONObject answer = Calls.get(RingUrls.ringShowVideoDiyCommentList, page).getJSONObject("response");
        assertEquals(1, answer.getJSONArray("comment_list").length());
        JSONObject comment = answer.getJSONArray("comment_list").getJSONObject(0);
        assertEquals("What a dog", comment.getString("content"));
        assertEquals("Good boy", comment.getJSONArray("sub_comment_list").getJSONObject(0).getString("content"));
        assertEquals(2, answer.getInt("comment_count"));
    }

    /** A comment left by a user who has since deleted the account still shows in the comment panel. */
    @Test
    public void commentFromADeletedAccountStillShows() throws Exception {
        SignIn.as("13800000045");
        String leaving = "13800000046";
        SignIn.as(leaving);
        String videoId = videoIdOf("Silly faces");
        Map<String, String> post = new HashMap<>();
        post.put("video_id", videoId);
        post.put("target_id", videoId);
        post.put("type", "1");
        post.put("content", "So silly");
        Calls.post(RingUrls.ringShowVideoDiyAddComment, post);
        SpaceJobTest.deleteAccount(leaving);

        SignIn.as("13800000045");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoListPage(caller, 0, "首页");
        Activity home = VideoPages.next(caller);
        VideoPages.tap(home, "Silly faces");
        Activity detail = VideoPages.next(home);
        detail.findViewById(R.id.video_comment).performClick();
        SearchJobTest.settle(100);
        assertTrue(VideoPages.shows(detail, "So silly"));
    }

    /** "查看更多评论" under a second comment brings that comment's own second page of replies. */
    @Test
    public void moreRepliesUnderASecondCommentStartAtItsOwnSecondPage() throws Exception {
        SignIn.as("13800000044");
        String videoId = videoIdOf("Laughing cat");
        // two comments with eleven replies each: ten come with the comment, the eleventh is on its reply page 1
        for (String text : new String[]{"Older", "Newer"}) {
            Map<String, String> post = new HashMap<>();
            post.put("video_id", videoId);
            post.put("target_id", videoId);
            post.put("type", "1");
            post.put("content", text);
            post.put("target_id", Calls.post(RingUrls.ringShowVideoDiyAddComment, post).getJSONObject("response").getString("comment_id"));
            post.put("type", "2");
            for (int i = 1; i <= 11; i++) {
                post.put("content", text + " reply " + i);
                Calls.post(RingUrls.ringShowVideoDiyAddComment, post);
            }
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoListPage(caller, 0, "首页");
        Activity home = VideoPages.next(caller);
        VideoPages.tap(home, "Laughing cat");
        Activity detail = VideoPages.next(home);
        detail.findViewById(R.id.video_comment).performClick();
        SearchJobTest.settle(100);

        // the newer comment is listed first: its more replies, then the older one's
        RecyclerView comments = ((PullRefreshLoadRecyclerViewFor5sing) detail.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        VideoPages.tap(detail, "查看更多评论");
        comments.scrollToPosition(1);
        SearchJobTest.settle(20);
        VideoPages.tap(detail, "查看更多评论");
        RecyclerView older = (RecyclerView) comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_reply_recyclerview);
        assertEquals("replies listed under the older comment", 11, older.getAdapter().getItemCount());
    }

    /** The id of the hot-page video with this title, as the server lists it. */
    private static String videoIdOf(String title) throws Exception {
        JSONArray videos = Calls.get(RingUrls.ringShowVideoHotPage, null).getJSONObject("response").getJSONArray("video_list");
        for (int i = 0; i < videos.length(); i++) {
            if (title.equals(videos.getJSONObject(i).getString("content"))) return videos.getJSONObject(i).getString("video_id");
        }
        return null;
    }
}

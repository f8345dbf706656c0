package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 43: a video tapped in the list opens the detail pager on that video; its comment button
 * opens the comment panel, where a signed-in user's comment is posted and listed.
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

        detail.findViewById(R.id.video_comment).performClick();
        SearchJobTest.settle(100);
        assertTrue(VideoPages.shows(detail, "暂无评论，快来抢沙发"));
        ((EditText) detail.findViewById(R.id.msg_chat_edt)).setText("What a dog");
        VideoPages.tap(detail, "发送");
        assertTrue(VideoPages.shows(detail, "What a dog"));
        assertTrue(VideoPages.shows(detail, "评论  1"));
    }
}

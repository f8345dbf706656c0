package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.ringtone.OutCall.OutCallCutVideoActivity;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * Job 47: choosing an outgoing-call video for a contact lists the server's videos; the one tapped
 * opens the cutter for that contact.
 */
@RunWith(RobolectricTestRunner.class)
public class OutCallVideoJobTest {

    @Test
    public void chosenVideoOpensTheCutterForTheContact() throws Exception {
        RingServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OutCallUser user = new OutCallUser();
        user.nickName = "Bob";
        user.phone_num = "13800000047";
        PageNavigator.openVideoSelectPage(caller, user, "去电视频");
        Activity select = VideoPages.next(caller);
        assertTrue(VideoPages.shows(select, "Dancing dog"));

        VideoPages.tap(select, "Dancing dog");
        Intent cut = shadowOf(select).getNextStartedActivity();
        assertEquals(OutCallCutVideoActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("Dancing dog", ((VideoShow) cut.getParcelableExtra("video_data")).content);
        assertEquals("13800000047", ((OutCallUser) cut.getParcelableExtra("out_call_user_data")).phone_num);
    }
}

package com.zaltatro.android.ringtone.video.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.video.detail.dialog.VideoMoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The lock-screen video (job 50): a video is made the lock-screen video from its "more" actions,
 * the mine tab hears of it, the history lists it as in use, and picking an older one from the
 * history makes that one the only video in use.
 */
@RunWith(RobolectricTestRunner.class)
public class LockVideoTest {

    private static VideoShow video(String id, String name) {
        VideoShow show = new VideoShow();
        show.video_id = id;
        show.content = name;
        show.url = "/sdcard/MoveCall/video/" + id + ".mp4";
        return show;
    }

    @Test
    public void lockVideoIsSetAndPickedAgainFromHistory() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        VideoMoreDialog first = new VideoMoreDialog(host, null, true);
        first.setVideo(video("101", "海边"));
        first.lockScreen();
        VideoMoreDialog second = new VideoMoreDialog(host, null, true);
        second.setVideo(video("102", "雪山"));
        second.lockScreen();

        VideoShow used = VideoUseRepository.getInstance().getUsedVideo();
        assertNotNull(used);
        assertEquals("102", used.video_id);
        List<Intent> broadcasts = shadowOf(host.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.zaltatro.android.movecall.single.lock_refresh", last.getAction());

        LockHistoryActivity history = Robolectric.buildActivity(LockHistoryActivity.class).setup().get();
        ListView list = findList(history);
        assertEquals(2, list.getAdapter().getCount());
        int oldIndex = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = String.valueOf(list.getAdapter().getItem(i));
            if (text.startsWith("海边")) {
                oldIndex = i;
            } else {
                assertTrue(text, text.startsWith("雪山") && text.endsWith("（使用中）"));
            }
        }
        list.performItemClick(list.getChildAt(oldIndex), oldIndex, oldIndex);
        ShadowLooper.idleMainLooper();

        assertEquals("101", VideoUseRepository.getInstance().getUsedVideo().video_id);
        assertTrue(history.isFinishing());
    }

    private static ListView findList(Activity activity) {
        return (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}

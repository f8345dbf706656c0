/*
 * Opens the main screen against the local ring server with storage permissions granted. The test
 * taps the tool tab, then builds the tools page from the intent that tap started. On that page it
 * checks that both make entries start the song center, one in cut mode and one for the mash-up. It
 * also checks that close finishes the page.
 */
package com.zaltatro.android.ringtone.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.RingServer;

/**
 * The main screen's "制作" entry opens the tools sheet, which leads to the ringtone maker (cut mode)
 * and to the mash-up's song center, and closes itself on "取消".
 */
@RunWith(RobolectricTestRunner.class)
public class MainToolJobTest {

    @Test
    public void makeEntryOpensTheMakerAndCancelCloses() {
        RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_tool).performClick();
        // Robolectric does not start activities by itself, so the intent recorded by the tap is
        // used to build the tools page by hand.
        MainToolActivity tools = Robolectric.buildActivity(MainToolActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        tools.findViewById(R.id.chose_make_music).performClick();
        // The click may post the navigation, so the main looper is idled before reading the next
        // started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent make = shadowOf(tools).getNextStartedActivity();
        assertEquals("com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity", make.getComponent().getClassName());
        // The cut-mode entry sets MAKE_MUSIC_ONE to 1.
        assertEquals(1, make.getIntExtra("MAKE_MUSIC_ONE", 0));

        // "串烧": the same song center, picking several songs for the mash-up
        tools.findViewById(R.id.chose_make_more_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent merge = shadowOf(tools).getNextStartedActivity();
        assertEquals("com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity", merge.getComponent().getClassName());
        // The default passed here is 0, so this passes whether the mash-up entry sets the extra to
        // 0 or leaves it out.
        assertEquals(0, merge.getIntExtra("MAKE_MUSIC_ONE", 0));

        tools.findViewById(R.id.close).performClick();
        // Advances the main looper a full second so that delayed work posted by the close tap runs
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(tools.isFinishing());
    }
}

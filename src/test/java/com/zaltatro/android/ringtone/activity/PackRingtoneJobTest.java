/*
 * Starts the local RingServer, opens the pack page for category 103 through PageNavigator from a
 * KGMainActivity, and checks the pack rows that RingtoneDao then holds for that category. The page
 * is built from the intent the caller started, so it sees the extras the navigator set.
 */
package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * The pack (ringtone set) page loads a category's sets from the server and keeps them in the
 * pack provider for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class PackRingtoneJobTest {

    @Test
    public void packPageLoadsSetsAndCachesThem() throws Exception {
        RingServer.start();
        KGMainActivity caller = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        // Category 103, titled "Classic"; the same id is the last argument of both DAO queries
        // below, so a change here must be made there too.
        PageNavigator.openPackRingtoneHomePage(caller, 103, "Classic", "", false);
        final PackRingtoneHomePageActivity page = Robolectric.buildActivity(PackRingtoneHomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Page 0 of size 20 covers the two expected sets; the count goes through SignIn.until
        // because the rows are stored only after the server answers.
        assertTrue(SignIn.until(() -> RingtoneDao.listPackRingtonesPage(page, 0, 20, 103).size() == 2));
        assertEquals("Old Radio", RingtoneDao.listPackRingtonesPage(page, 0, 20, 103).get(0).getTitle());
    }
}

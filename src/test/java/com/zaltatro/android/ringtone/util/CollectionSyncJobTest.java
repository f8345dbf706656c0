/*
 * Drives the detail page's collect button through the real navigation path. collectButtonOfDetail
 * builds a bare caller activity, lets PageNavigator start the detail page for a ringtone id,
 * builds RingtoneDetailActivity from that intent and hands back its ring_collect view. The
 * signed-in test clicks it twice and opens a fresh detail page after each click to check the state
 * is stored, not just shown. The guest test signs no one in and checks that the click starts the
 * sign-in page instead.
 */
package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.check.CheckActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Collecting a ringtone on its detail page is kept on the server and in the local id list,
 * so a page opened later shows it collected; collecting again takes it back everywhere.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionSyncJobTest {
    /**
     * Each call builds a new detail page, so a second call for the same id can only show the
     * collected state that page loads, not the state of an earlier button.
     */
    static TextView collectButtonOfDetail(String id) throws Exception {
        Ringtone ringtone = new Ringtone();
        ringtone.setId(id);
        ringtone.setSong("Old Radio");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openRingtoneDetailPage(caller, ringtone, false);
        // The intent is taken from what openRingtoneDetailPage started on the caller, so the
        // detail page gets the navigator's own extras.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        RingtoneDetailActivity detail = Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup().get();
        SearchJobTest.settle(80);
        return (TextView) detail.findViewById(R.id.ring_collect);
    }

    /**
     * A click is followed by settle so the server reply has arrived before the button and the
     * local id list are read.
     */
    @Test
    public void collectStateFollowsTheDetailPageButton() throws Exception {
        SignIn.as("13800000022");
        TextView collect = collectButtonOfDetail("1004");
        assertFalse(collect.isSelected());

        collect.performClick();
        SearchJobTest.settle(50);
        assertTrue(collect.isSelected());
        assertTrue(CollectionUtil.containsCollectionId(collect.getContext(), "1004"));
        // A newly opened page showing selected proves the collect outlived the first page.
        assertTrue(collectButtonOfDetail("1004").isSelected());

        // A second click on the same button undoes the first, on the button, in the id list and on
        // a page opened afterwards.
        collect.performClick();
        SearchJobTest.settle(50);
        assertFalse(collect.isSelected());
        assertFalse(CollectionUtil.containsCollectionId(collect.getContext(), "1004"));
        assertFalse(collectButtonOfDetail("1004").isSelected());
    }

    @Test
    public void aGuestIsSentToSignInAndNothingIsCollected() throws Exception {
        // Nothing here calls SignIn.as, so the local ring server is started directly and the user
        // stays a guest.
        localserver.RingServer.start();
        TextView collect = collectButtonOfDetail("1006");
        collect.performClick();
        SearchJobTest.settle(20);
        // The button's context is the detail activity, so its shadow holds the intent the click
        // started.
        Intent next = shadowOf((Activity) collect.getContext()).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(collect.isSelected());
        assertFalse(CollectionUtil.containsCollectionId(collect.getContext(), "1006"));
    }
}

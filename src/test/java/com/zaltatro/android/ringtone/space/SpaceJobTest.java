package com.zaltatro.android.ringtone.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 69: a user's space shows the profile from the server; following raises the fans count, kept by the server. */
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
        SignIn.as("13800000069");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SpaceActivity space = open(from);
        final TextView fans = (TextView) space.findViewById(R.id.homepage_user_follow);
        assertEquals("0", fans.getText().toString());

        space.findViewById(R.id.space_to_notice).performClick();
        assertTrue(SignIn.until(() -> "1".contentEquals(fans.getText())));

        TextView again = (TextView) open(from).findViewById(R.id.homepage_user_follow);
        assertEquals("1", again.getText().toString());
    }
}

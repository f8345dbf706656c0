package com.zaltatro.android.ringtone.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.songSheet.collect.CollectionActivity;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.widget.ListPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 66: my collections list the ringtones the signed-in user collected. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobTest {

    @Test
    public void collectedRingtoneShowsInMyCollections() throws Exception {
        SignIn.as("13800000066");
        RingApi.getInstance().collectRing("1003", null, new HttpError(0));
        Thread.sleep(300);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openCollectionPage(home, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        CollectionActivity page = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        SignIn.idle();
        Fragment center = page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(center instanceof CollectCenterFragment);
        final ListPageView list = (ListPageView) center.getView().findViewById(com.zaltatro.android.ringtone.R.id.collection_listView);
        assertTrue(SignIn.until(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof RankInfo && "City Lights".equals(((RankInfo) row).getRingName())) return true;
            }
            return false;
        }));
    }
}

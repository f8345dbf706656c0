package com.zaltatro.android.ringtone.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.down.DownloadManager2;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/** Job 28: a ringtone downloaded from the "more" menu shows in My ringtones → local ringtones. */
@RunWith(RobolectricTestRunner.class)
public class LocalRingtonesJobTest {

    @Test
    public void downloadedRingtoneShowsInLocalList() throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        Ringtone ring = new Ringtone();
        ring.setId("1005");
        ring.setSong("Sea Breeze");
        ring.setSinger("Chen Mo");
        ring.setUrl("http://api.ring.example/stub/audio?id=1005");
        ring.setExtName("wav");
        new RingtoneMoreDialog(page, ring).downloadRingtone();
        assertTrue(SignIn.until(() -> DownloadManager2.getProgressStatus("1005").getStatus() == 3));

        RingtoneCollectionActivity again = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();
        Fragment db = again.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        assertTrue(db instanceof KGRingtoneDBFragment);
        final ListView list = (ListView) db.getView().findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals("Sea Breeze", ((Ringtone) list.getAdapter().getItem(0)).getSong());
    }
}

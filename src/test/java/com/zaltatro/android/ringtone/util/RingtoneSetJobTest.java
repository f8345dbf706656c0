package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.RingServer;

/** Job 24: "set as call ringtone" downloads the ringtone in the background and makes it the phone's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSetJobTest {

    static Ringtone ring(String id, String song, int isNp) {
        Ringtone ring = new Ringtone();
        ring.setId(id);
        ring.setSong(song);
        ring.setUrl("http://api.ring.example/stub/audio?id=" + id);
        ring.setExtName("wav");
        ring.is_np = isNp;
        return ring;
    }

    @Test
    public void setAsCallRingtone() throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        // the user has let the app write storage and system settings
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        RingtoneSetDialog dialog = new RingtoneSetDialog(page);
        dialog.setRingtone(ring("1002", "Rain on Glass", 0));
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();

        for (int i = 0; i < 100; i++) SignIn.idle();
        System.out.println("DBG status " + com.zaltatro.android.ringtone.down.DownloadManager2.getProgressStatus("1002").getStatus()
            + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dlg " + org.robolectric.shadows.ShadowDialog.getLatestDialog()
            + " canWrite " + android.provider.Settings.System.canWrite(app) + " last " + RingtonePrefs.getLastCallRingtone(app) + " call " + RingtonePrefs.getCallRingtone(app) + " started " + org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
        assertTrue(SignIn.until(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null));
        Ringtone set = RingtonePrefs.getCallRingtone(app);
        assertNotNull(set);
        assertEquals("1002", set.getId());
        assertTrue(new File(set.getFilePath()).length() > 0);
    }
}

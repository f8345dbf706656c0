package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.ContactListActivity;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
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

/**
 * "set as call ringtone" downloads the ringtone in the background and makes it the phone's
 * ringtone; a paid ringtone the user has not bought is neither downloaded nor set.
 */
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

        assertTrue(SignIn.until(() -> RingtonePrefs.getCallRingtone(app) != null));
        Ringtone set = RingtonePrefs.getCallRingtone(app);
        assertEquals("1002", set.getId());
        assertEquals("1002", RingtonePrefs.getCurrentCallId(app));
        assertTrue(new File(set.getFilePath()).length() > 0);
    }

    @Test
    public void paidRingtoneIsNotSetOrDownloadedUnpaid() throws Exception {
        SignIn.as("13800000024");
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        RingtoneSetDialog dialog = new RingtoneSetDialog(page);
        dialog.setRingtone(ring("1008", "Golden Hour", 1));
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();
        dialog.setRingtone(ring("1008", "Golden Hour", 1));
        dialog.openContactPicker();
        for (int i = 0; i < 60; i++) SignIn.idle();

        assertNull(RingtonePrefs.getCallRingtone(app));
        assertEquals(0, DownloadServiceClient.getProgressStatus("1008").getStatus());
        // nor does it go to the contact page, where it would be set for a contact
        Intent next;
        while ((next = shadowOf(page).getNextStartedActivity()) != null) {
            assertNotEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}

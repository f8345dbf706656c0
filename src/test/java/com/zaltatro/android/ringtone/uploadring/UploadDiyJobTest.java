package com.zaltatro.android.ringtone.uploadring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckedTextView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.yalantis.ucrop.UCrop;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.check.CheckActivity;
import com.zaltatro.android.ringtone.dialog.AgreementDialog;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.crypto.digest.md5.FileHashUtils;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * After a cut the upload page opens on the made ringtone (PageNavigator.openDiyToUploadWith*
 * extras: RINGTONG, type 1), offers its name and the server's upload tags with the first one picked;
 * a signed-in user with a cover and the agreement accepted uploads it (the file reaches the upload host)
 * and lands on the success page;
 * without a cover, or with one under 80 KB, nothing is sent; a guest who taps upload is sent to sign in first.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDiyJobTest {

    @Test
    public void signedInUserUploadsTheMadeRingtone() throws Exception {
        SignIn.as("13900000035");
        DiyToUploadActivity page = openUploadPage();
        uploadWithCover(page);
        // the made ringtone itself reached the upload host, under its md5 name
        File made = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "made.wav");
        assertArrayEquals(java.nio.file.Files.readAllBytes(made.toPath()),
                localserver.VideoRoutes.uploaded(FileHashUtils.computeMd5(made) + ".wav"));
    }

    /**
     * A signed-in user's first upload from the open upload page: a cropped cover, the agreement ticked,
     * upload, the upload agreement accepted; it ends on the success page.
     */
    static void uploadWithCover(DiyToUploadActivity page) throws Exception {
        // the server's answer that this user has uploaded nothing yet arrives on its own
        UploadDiyFragment form = SearchJobTest.find(page.getSupportFragmentManager().getFragments(), UploadDiyFragment.class);
        SignIn.until(() -> form.isUploaded == 0);
        // the user crops a cover picture (UCrop hands its output back to the activity)
        File cover = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[120 * 1024]);
        }
        page.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cover)));
        page.findViewById(R.id.upload_gree).performClick();
        assertTrue(((CheckedTextView) page.findViewById(R.id.upload_gree)).isChecked());

        page.findViewById(R.id.upload_diy).performClick();
        // a first upload asks to accept the upload agreement
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        Thread.sleep(2100); // reading it takes longer than the 2 s double-submit guard
        agreement.findViewById(R.id.agree).performClick();

        Fragment shown = null;
        for (int i = 0; i < 400 && !(shown instanceof UploadDiySuccessFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            shown = page.getSupportFragmentManager().findFragmentByTag(UploadDiySuccessFragment.class.getName());
        }
        assertTrue("the upload ends on the success page", shown instanceof UploadDiySuccessFragment);
    }

    @Test
    public void withoutACoverOrWithASmallOneNothingIsUploaded() throws Exception {
        SignIn.as("13900000036");
        DiyToUploadActivity page = openUploadPage();
        page.findViewById(R.id.upload_gree).performClick();
        page.findViewById(R.id.upload_diy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未选择封面图", ShadowToast.getTextOfLatestToast());

        // a 50 KB cover is under the 80 KB asked for
        File cover = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "small.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[50 * 1024]);
        }
        page.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cover)));
        Thread.sleep(2100); // past the 2 s double-submit guard
        page.findViewById(R.id.upload_diy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择80kb以上的图片", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no uploading dialog", shown instanceof CustomDialog);
        }
    }

    @Test
    public void uploadPageOffersServerTagsAndAsksAGuestToSignIn() throws Exception {
        DiyToUploadActivity page = openUploadPage();
        RecyclerView tags = (RecyclerView) page.findViewById(R.id.upload_recyclerview);
        // the first tag group of the server (Style: Pop, DJ)
        assertEquals(2, tags.getAdapter().getItemCount());
        assertEquals("My Bell", ((EditText) page.findViewById(R.id.upload_to_name)).getText().toString());

        page.findViewById(R.id.upload_diy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(page).getNextStartedActivity();
        assertNotNull("a guest is sent to sign in", signIn);
        assertEquals(CheckActivity.class.getName(), signIn.getComponent().getClassName());
    }

    /** Opens the upload page on a made ringtone the way the cutter does, and waits for the tags. */
    private static DiyToUploadActivity openUploadPage() throws Exception {
        localserver.RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File made = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "made.wav");
        try (FileOutputStream out = new FileOutputStream(made)) {
            out.write(new byte[4096]);
        }
        Ringtone ringtone = new Ringtone();
        ringtone.setId("20261214120000");
        ringtone.setSong("My Bell");
        ringtone.setFilePath(made.getAbsolutePath());
        ringtone.setDuration(8);
        ringtone.setExtName("wav");
        ringtone.isMakeType = 1;
        // the cutter has recorded it as a made ringtone
        RingtoneDao.insertMakeRecord(RuntimeEnvironment.getApplication(), ringtone, (int) made.length(), 1);
        Bundle extras = new Bundle();
        extras.putSerializable("RINGTONG", ringtone);
        extras.putInt("type", 1);
        extras.putInt("finishmake", 1);
        return open(new Intent(RuntimeEnvironment.getApplication(), DiyToUploadActivity.class).putExtras(extras));
    }

    /** Opens the upload page the intent starts, and waits for the server's upload tags. */
    static DiyToUploadActivity open(Intent open) throws Exception {
        DiyToUploadActivity page = Robolectric.buildActivity(DiyToUploadActivity.class, open).setup().get();

        RecyclerView tags = (RecyclerView) page.findViewById(R.id.upload_recyclerview);
        for (int i = 0; i < 250 && (tags.getAdapter() == null || tags.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return page;
    }
}

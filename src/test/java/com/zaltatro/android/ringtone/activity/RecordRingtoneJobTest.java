package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;

import com.zaltatro.android.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * The tools page opens the recorder; record starts after a 3 s countdown, a second tap after
 * more than 2 s stops it, the recording is saved as a WAV file and the cutter opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordRingtoneJobTest {

    @Test
    public void recordingIsSavedAsWavAndOpensTheCutter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a microphone that delivers its bytes in real time (44.1 kHz, 16 bit mono), as a device's does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 88));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (i * 7);
                }
                return size;
            }
        });
        RecordActivity page = Robolectric.buildActivity(RecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)).setup().get();

        page.findViewById(R.id.record_start).performClick();
        // countdown 3-2-1
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the recording clock is the wall clock: record for about 3 s
        for (int i = 0; i < 70; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        page.findViewById(R.id.record_start).performClick();

        Intent cutter = null;
        for (int i = 0; i < 250 && cutter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            cutter = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("the cutter opens on the recording", cutter);
        assertEquals(KGMusicMakeActivity.class.getName(), cutter.getComponent().getClassName());
        assertTrue(cutter.getBooleanExtra("isFromRingRecord", false));
        // a cutter already open (the record page can be opened from it) takes the recording itself
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, page.getPackageManager().resolveActivity(cutter, 0).activityInfo.launchMode);
        File wav = new File(cutter.getDataString());
        assertTrue(wav.length() > 44);
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(wav)) {
            assertEquals(12, in.read(head));
        }
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
    }
}

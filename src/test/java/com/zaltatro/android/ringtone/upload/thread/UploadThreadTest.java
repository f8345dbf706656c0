package com.zaltatro.android.ringtone.upload.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaltatro.android.ringtone.ringcommon.crypto.digest.md5.FileHashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import localserver.RingServer;
import localserver.VideoRoutes;

/**
 * The big-file uploader (videos, DIY ringtones, outgoing-call cuts): a file the upload host does not hold
 * yet goes up in 1 MB parts and is confirmed, so the host keeps it under its md5 name; a file the host
 * holds already is not sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadThreadTest {

    @Test
    public void aNewFileGoesUpInPartsAndAKnownOneIsNotSentAgain() throws Exception {
        RingServer.start();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        byte[] bytes = new byte[2 * 1024 * 1024 + 12345];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ('a' + (i * 7 + i / 1000) % 26);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        String md5 = FileHashUtils.computeMd5(file);
        assertNull("the host does not hold the file yet", VideoRoutes.uploaded(md5 + ".mp4"));

        UploadThread.UploadInfo first = upload(file);
        assertEquals(md5 + ".mp4", first.remoteName);
        assertArrayEquals("the host keeps the whole file, its parts in order", bytes, VideoRoutes.uploaded(md5 + ".mp4"));
        assertEquals(md5, first.serverHash);

        // the same file again: the host names it as held, and the uploader takes its hash
        UploadThread.UploadInfo again = upload(file);
        assertEquals(md5, again.serverHash);
        assertArrayEquals(bytes, VideoRoutes.uploaded(md5 + ".mp4"));
    }

    /** uploads the file as the app's uploader does, and waits for its answer */
    public static UploadThread.UploadInfo upload(File file) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<UploadThread.UploadInfo> ok = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        UploadThread thread = new UploadThread(file.getAbsolutePath(), "mp4");
        thread.setCredentials("sign-test", "ring");
        thread.setListener(new UploadThread.UploadListener() {
            @Override public void onProgress(int percent) {}
            @Override public void onError(int errorCode, String message) { error.set(message); done.countDown(); }
            @Override public void onSuccess(UploadThread.UploadInfo info) { ok.set(info); done.countDown(); }
        });
        thread.start();
        done.await(60, TimeUnit.SECONDS);
        assertNull(error.get());
        return ok.get();
    }
}

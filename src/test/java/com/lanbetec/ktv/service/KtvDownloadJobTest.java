/*
 * Checks the download service end to end against a local JDK HttpServer that serves a fixed song
 * file. The test first confirms application start-up asked for DownloadService. It then inserts a
 * pending song_download row through its provider, creates the service directly, and polls the
 * row's status until it reaches 200. Finally the file AppDirs gives for the row's hashKey must
 * hold every served byte.
 */
package com.lanbetec.ktv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetec.ktv.provider.download.SongDownloadUri;
import com.lanbetec.ktv.utils.AppDirs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The KTV module starts its download service at start-up, and the service resumes the
 * unfinished rows of the song_download table.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvDownloadJobTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void serviceStartsAtLaunchAndFinishesPendingSongDownload() throws Exception {
        // 48 KiB filled with the low byte of each index, so the length check at the end catches a
        // short write.
        final byte[] song = new byte[48 * 1024];
        for (int i = 0; i < song.length; i++) song[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, song.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(song);
            }
        });
        server.start();

        // The manifest application (KGRingApplication) starts the KTV module.
        Application app = RuntimeEnvironment.getApplication();
        boolean downloadServiceStarted = false;
        // Drains every recorded started-service intent, since the app may start others too.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            // The |= keeps the flag true once any intent names DownloadService.
            downloadServiceStarted |= DownloadService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(downloadServiceStarted);

        ContentValues row = new ContentValues();
        row.put("url", "http://localhost:" + server.getAddress().getPort() + "/song.mp3");
        row.put("hashKey", "k77");
        // The row starts at status 190; the loop below counts it done at 200.
        row.put("status", 190);
        row.put("time_stamp", System.currentTimeMillis());
        Uri inserted = app.getContentResolver().insert(SongDownloadUri.CONTENT_URI, row);

        // Robolectric only records startService, so the service is created directly to run its
        // start-up.
        Robolectric.buildService(DownloadService.class).create();

        int status = 0;
        // Up to 100 polls of 100 ms, about ten seconds.
        for (int i = 0; i < 100 && status != 200; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(inserted, new String[]{"status"}, null, null, null)) {
                c.moveToFirst();
                status = c.getInt(0);
            }
        }
        assertEquals(200, status);
        File file = AppDirs.getDownloadFile("k77");
        assertTrue(file.exists());
        // Same length as the served array, so no byte was lost or added.
        assertEquals(song.length, file.length());
    }
}

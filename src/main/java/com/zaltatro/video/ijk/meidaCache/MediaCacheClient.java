/*
 * Gives the player a data source for a remote url, backed by a local copy in the app cache's
 * media_cache folder and named by the MD5 of the url. Nothing is fetched up front. The first
 * readAt or getSize downloads the whole file into a temp file, renames it into place, and from
 * then on reads through a FileMediaDataSource. An existing cache file is reused without contacting
 * the network, so later plays of the same url read only from disk.
 */
package com.zaltatro.video.ijk.meidaCache;

import android.content.Context;

import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.video.ijk.media.FileMediaDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Media cache of remote files: a url is fetched once into the cache folder, and played from there
 * afterwards.
 */
public class MediaCacheClient {
    private static final String CACHE_DIR = "media_cache";
    /**
     * Created lazily under the class lock in getInstance; the client holds no other state.
     */
    private static MediaCacheClient instance;

    public static synchronized MediaCacheClient getInstance() {
        if (instance == null) {
            instance = new MediaCacheClient();
        }
        return instance;
    }

    /**
     * The data source fetches the url when the player first reads it (on the player's thread).
     */
    public IMediaDataSource openMediaCache(String url) {
        return new CachedDataSource(url, getCacheFile(url));
    }

    /**
     * Creates the folder on demand. A given url always maps to the same file name.
     */
    File getCacheFile(String url) {
        Context context = MultiProcessApplication.getContext();
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, md5(url));
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hex of the digest read as a positive number. If MD5 or UTF-8 is unavailable, the
            // url's hashCode is used instead.
            return new BigInteger(1, digest.digest(s.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }

    private static class CachedDataSource implements IMediaDataSource {
        private final String url;
        private final File cacheFile;
        private FileMediaDataSource fileSource;

        CachedDataSource(String url, File cacheFile) {
            this.url = url;
            this.cacheFile = cacheFile;
        }

        /**
         * Synchronized, so concurrent readAt and getSize calls on this source download at most
         * once and share one file source. The first call blocks until the whole download has
         * finished.
         */
        private synchronized FileMediaDataSource source() throws IOException {
            if (fileSource == null) {
                if (!cacheFile.exists()) {
                    download();
                }
                fileSource = new FileMediaDataSource(cacheFile);
            }
            return fileSource;
        }

        private void download() throws IOException {
            // The download goes to a uniquely named temp file in the same folder, so a partial
            // download never sits under the cache name and the rename stays within one directory.
            File tmp = File.createTempFile(cacheFile.getName() + ".tmp", null, cacheFile.getParentFile());
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // Any status outside 2xx counts as a failure; for a 404, 404/100 = 4, so it
                // throws.
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("media cache: http " + conn.getResponseCode() + " for " + url);
                }
                in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // A failed transfer removes the partial temp file before the error propagates.
                tmp.delete();
                throw e;
            } finally {
                if (in != null) in.close();
                if (out != null) out.close();
                conn.disconnect();
            }
            // The rename is what publishes the file. If it fails, the temp copy is deleted and the
            // read fails with an IOException.
            if (!tmp.renameTo(cacheFile)) {
                tmp.delete();
                throw new IOException("media cache: cannot write " + cacheFile);
            }
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            return source().readAt(position, buffer, offset, size);
        }

        @Override
        public long getSize() throws IOException {
            return source().getSize();
        }

        @Override
        public synchronized void close() throws IOException {
            if (fileSource != null) {
                fileSource.close();
                fileSource = null;
            }
        }
    }
}

package com.zaltatro.sourcemix.core;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zaltatro.sourcemix.utils.IoUtils;

import java.io.FileOutputStream;

/**
 * Makes the still previews of an exported video from its first frame: a JPEG cover and a WebP
 * thumbnail.
 */
public class PreviewGenerator {

    public static boolean generate(String videoPath, String webpPath, String coverPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return false;
            }
            save(frame, Bitmap.CompressFormat.JPEG, coverPath);
            save(Bitmap.createScaledBitmap(frame, frame.getWidth() / 2, frame.getHeight() / 2, true),
                    Bitmap.CompressFormat.WEBP, webpPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private static void save(Bitmap bitmap, Bitmap.CompressFormat format, String path) throws Exception {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(format, 80, out);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}

package com.zaltatro.sourcemix.decoder;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

/**
 * Reads a media file's video track: size, rotation, frame rate and duration, and the extractor
 * positioned at the start time for decoding.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaReader {
    private final String path;
    private final long startTimeMs;
    private MediaExtractor extractor;
    private MediaFormat format;
    private int trackIndex = -1;
    private int width, height, rotation, frameRate;
    private long durationUs;

    public MediaReader(String path, long startTimeMs) {
        this.path = path;
        this.startTimeMs = startTimeMs;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            durationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens the extractor on the video track (or the audio track when audio is true) and seeks to
     * the start time.
     */
    public boolean prepare(boolean audio) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            String prefix = audio ? "audio/" : "video/";
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(prefix)) {
                    trackIndex = i;
                    format = f;
                    break;
                }
            }
            if (trackIndex < 0) {
                return false;
            }
            extractor.selectTrack(trackIndex);
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
            }
            extractor.seekTo(startTimeMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public MediaExtractor getExtractor() {
        return extractor;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}

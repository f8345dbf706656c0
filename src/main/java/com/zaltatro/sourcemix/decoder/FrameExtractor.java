package com.zaltatro.sourcemix.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Decodes a video track onto a surface, one frame per request, up to an end time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FrameExtractor {
    private static final long TIMEOUT_US = 10000;
    private final MediaReader reader;
    private final long endTimeMs;
    private MediaCodec decoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone;
    private boolean end;

    public FrameExtractor(MediaReader reader, long endTimeMs) {
        this.reader = reader;
        this.endTimeMs = endTimeMs;
    }

    /**
     * Starts the decoder with its output on the surface.
     */
    public void setSurface(Surface surface) {
        try {
            MediaFormat format = reader.getFormat();
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            end = true;
        }
    }

    /**
     * Renders the next decoded frame whose time has reached timeMs.
     *
     * @return true when a frame went to the surface
     */
    public boolean renderFrame(long timeMs) {
        if (decoder == null || end) {
            return false;
        }
        MediaExtractor extractor = reader.getExtractor();
        if (!inputDone) {
            int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer buffer = decoder.getInputBuffers()[inIndex];
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0 || extractor.getSampleTime() / 1000 > endTimeMs) {
                    decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (outIndex < 0) {
            return false;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || info.presentationTimeUs / 1000 > endTimeMs) {
            end = true;
        }
        boolean render = info.size > 0 && info.presentationTimeUs / 1000 >= timeMs - 1;
        decoder.releaseOutputBuffer(outIndex, render);
        return render;
    }

    public boolean isEnd() {
        return end;
    }

    public void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception e) {
                // already stopped
            }
            decoder.release();
            decoder = null;
        }
        reader.release();
    }
}

/*
 * Describes one source video segment. Opening it builds a MediaReader positioned at startTime to
 * learn size, rotation, frame rate and duration, and a FrameExtractor bounded by endTime. The
 * encode task later fills in surfaceTexture, glRenderer and frameAvailable while it renders.
 */
package com.zaltatro.sourcemix.entity;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;

import com.zaltatro.sourcemix.decoder.FrameExtractor;
import com.zaltatro.sourcemix.decoder.MediaReader;
import com.zaltatro.sourcemix.encoder.GlRenderer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoClip {

    public ViewPort viewPort;
    public int index = 0;
    public int width;
    public int height;
    public long startTime;
    public long endTime;
    public long duration;
    public int rotation;
    public int frameRate;
    public boolean frameAvailable;
    public SurfaceTexture surfaceTexture;
    public GlRenderer glRenderer;
    public FrameExtractor frameExtractor;

    /**
     * Times are in milliseconds. An endTime of 0 or less means the end of the file: a 12,500,000
     * µs file gives endTime 12500, and with startTime 2000 the duration is 10500. A reported frame
     * rate of 0 or less falls back to 30.
     */
    public VideoClip(ViewPort viewPort, long startTime, long endTime) {
        this.viewPort = viewPort;
        this.startTime = startTime;
        MediaReader mediaReader = new MediaReader(viewPort.path, startTime);
        mediaReader.prepare(false);
        if (endTime <= 0) {
            this.endTime = mediaReader.getDurationUs() / 1000;
        } else {
            this.endTime = endTime;
        }
        frameExtractor = new FrameExtractor(mediaReader, this.endTime);
        this.width = mediaReader.getWidth();
        this.height = mediaReader.getHeight();
        this.rotation = mediaReader.getRotation();
        this.frameRate = mediaReader.getFrameRate();
        if (frameRate <= 0) {
            frameRate = 30;
        }
        this.duration = this.endTime - startTime;
    }
}

package com.zaltatro.sourcemix.encoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.widget.ImageView;

import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.entity.VideoPhoto;
import com.zaltatro.sourcemix.utils.MatrixUtils;

/**
 * Encodes a photo slideshow: each photo is shown for an equal share of the video, with the text
 * layer over it and the watermark in the corner.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PhotoEncodeTask extends EncodeTaskBase {
    /**
     * Used when the photo set carries no duration.
     */
    private static final int PHOTO_DURATION = 3000;
    private static final int FRAME_STEP = 1000 / 30;

    private final VideoPhoto photo;
    private final Bitmap txtBitmap;
    private final ExportCallback callback;
    private volatile boolean running = true;

    public PhotoEncodeTask(VideoPhoto photo, Bitmap watermark, Bitmap txtBitmap, EncodeFrameSource frameSource,
                           ExportCallback callback) {
        super(frameSource);
        this.photo = photo;
        this.bitmap = watermark;
        this.txtBitmap = txtBitmap;
        this.callback = callback;
    }

    /**
     * Length of the video in ms.
     */
    public int getDuration() {
        int count = photo.photoPaths == null ? 0 : photo.photoPaths.size();
        return photo.duration > 0 ? (int) photo.duration : count * PHOTO_DURATION;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        FrameBuffer watermark = null;
        FrameBuffer text = null;
        FrameBuffer current = null;
        boolean released = false;
        try {
            prepare();
            frameOutput.start();
            callback.onStart();
            watermark = createFrameBuffer(bitmap);
            text = createFrameBuffer(txtBitmap);
            TextureDrawer drawer = new TextureDrawer();
            drawer.init();
            drawer.setSize(width, height);

            int count = photo.photoPaths == null ? 0 : photo.photoPaths.size();
            int duration = getDuration();
            int perPhoto = count > 0 ? duration / count : duration;
            current = null;
            int currentIndex = -1;
            for (int time = 0; running && count > 0 && time < duration; time += FRAME_STEP) {
                int index = Math.min(time / perPhoto, count - 1);
                if (index != currentIndex) {
                    releaseFrameBuffer(current);
                    Bitmap b = BitmapFactory.decodeFile(photo.photoPaths.get(index));
                    current = createFrameBuffer(b);
                    if (b != null) {
                        b.recycle();
                    }
                    currentIndex = index;
                }
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(0, 0, 0, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                if (current != null) {
                    drawer.setMatrix(fit(current, ImageView.ScaleType.CENTER_INSIDE));
                    drawer.draw(current.texture);
                }
                if (text != null) {
                    drawer.setMatrix(fit(text, ImageView.ScaleType.FIT_XY));
                    drawer.draw(text.texture);
                }
                writeFrame(watermark);
                encoder.setPresentationTime(time * 1000L * 1000L);
                encoder.swapBuffers();
                frameOutput.setTime(time);
                frameOutput.drain();
                callback.onProgress(time * 100 / duration);
            }
            frameOutput.finish();
            while (running && !frameOutput.isDone()) {
                frameOutput.drain();
                Thread.sleep(5);
            }
            releaseFrameBuffer(current);
            releaseFrameBuffer(text);
            releaseFrameBuffer(watermark);
            frameOutput.release();
            encoder.release();
            released = true;
            if (running) {
                callback.onFinish();
            } else {
                callback.onCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!released) {
                try {
                    releaseFrameBuffer(current);
                    releaseFrameBuffer(text);
                    releaseFrameBuffer(watermark);
                    if (frameOutput != null) {
                        frameOutput.release();
                    }
                    if (encoder != null) {
                        encoder.release();
                    }
                } catch (Exception ignored) {
                }
            }
            callback.onError();
        }
    }

    /**
     * A matrix that fits the picture into the frame; bitmaps are stored top row first, so it is
     * flipped upright.
     */
    private float[] fit(FrameBuffer picture, ImageView.ScaleType scaleType) {
        float[] m = new float[16];
        MatrixUtils.applyScaleType(m, scaleType, picture.width, picture.height, width, height);
        Matrix.scaleM(m, 0, 1f, -1f, 1f);
        return m;
    }
}

/*
 * Exports one VideoClip on its own thread. Each pass decodes a source frame into an external
 * texture through a SurfaceTexture, runs it through GlRenderer and the EffectPipeline at the
 * clip's size, and draws the result rotated and fitted into the encoder at the output size. A
 * millisecond clock advances by frameStep per pass; it selects the source time, sets the
 * presentation time and drives the progress reported to ExportCallback. The loop ends at extractor
 * end or after stop(). Output is then finished and drained, resources are released, and onFinish
 * is called; any exception routes to cleanup and onError instead.
 */
package com.zaltatro.sourcemix.encoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.zaltatro.imagefilter.effect.EffectPipeline;
import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.core.Matrices;
import com.zaltatro.sourcemix.entity.ViewPort;
import com.zaltatro.sourcemix.entity.VideoClip;
import com.zaltatro.sourcemix.utils.GpuUtils;
import com.zaltatro.sourcemix.utils.MatrixUtils;

/**
 * <p/>
 * 视频生成编码任务
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncodeTask extends EncodeTaskBase {
    private final VideoClip clip;
    /**
     * Milliseconds added to the clock per output frame; 33 ms gives about 30 frames per second.
     * This field is static, so changing it affects every task.
     */
    public static int frameStep = 33;
    private final ExportCallback progressListener;
    private boolean running = true;
    /**
     * This is a clock in milliseconds, not a frame count: it is offset by clip.startTime to choose
     * the source frame and multiplied by 1,000,000 for the encoder timestamp.
     */
    private long currentFrame;
    private final int rotation;

    public VideoEncodeTask(VideoClip clip, EncodeFrameSource frameSource, Bitmap bitmap, int rotation,
                           ExportCallback progressListener) {
        super(frameSource);
        this.clip = clip;
        this.progressListener = progressListener;
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /**
     * run's loops all test running, so after this call the render loop and the drain wait end and
     * run goes straight to release.
     */
    public void stop() {
        running = false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void run() {
        // These are declared outside try so the catch block can release whatever was created
        // before a failure; null means the step was never reached.
        FrameBuffer waterMarkFrameBuffer = null;
        GlRenderer glRenderer = null;
        SurfaceTexture surfaceTexture = null;
        Surface surface = null;
        try {
			long begin = System.currentTimeMillis();
            prepare();

            frameOutput.start();
            progressListener.onStart();
            clearScreen();

            waterMarkFrameBuffer = createFrameBuffer(bitmap);

            // glfunction
            int[] externalTextures = new int[1];
            GpuUtils.createTextures(externalTextures, true);
            int inputTexture = externalTextures[0];
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            clip.glRenderer = glRenderer = new GlRenderer();
            clip.glRenderer.init();
            clip.glRenderer.setSize(clip.width, clip.height);

            TextureDrawer textureDrawer = new TextureDrawer();
            textureDrawer.init();
            textureDrawer.setSize(width, height);

            EffectPipeline filter = new EffectPipeline();
            filter.initialize();
            filter.setViewport(0, 0, clip.width, clip.height);

            // The fit uses the rotated size: a 1920x1080 clip whose angle comes to 90 is fitted as
            // 1080x1920 into width x height with CENTER_INSIDE, then turned by angle about the
            // negative z axis.
            float[] mvpMatrix = Matrices.createIdentity();
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
            int w = clip.width;
            int h = clip.height;
            // Clip rotation plus the requested rotation, reduced modulo 360; 90 and 270 swap
            // width and height before fitting, so 450 is treated as a quarter turn.
            int angle = (clip.rotation + rotation) % 360;
            if (angle == 90 || angle == 270) {
                w = clip.height;
                h = clip.width;
            }
            MatrixUtils.getMatrix(mvpMatrix, scaleType, w, h, width, height);
            Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, -1f);
            textureDrawer.setMatrix(mvpMatrix);

            // The render loop draws vp.texture, so the viewport must carry the same texture the
            // SurfaceTexture fills.
            clip.viewPort.texture = inputTexture;
            surfaceTexture = new SurfaceTexture(inputTexture);
            surface = new Surface(surfaceTexture);
            clip.frameExtractor.setSurface(surface);
            clip.surfaceTexture = surfaceTexture;
            // The callback only raises a flag; the decode loop below polls it and clears it before
            // latching the image.
            clip.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    clip.frameAvailable = true;
                }
            });

            filter.setFilterInfo(clip.viewPort.filter);

            // Each pass produces exactly one encoded frame.
            while (running && !this.isFinished()) {
                ViewPort vp = clip.viewPort;

                /** get videoFrame to glRender */
                while (running && !clip.frameExtractor.isEnd()) {
                    if (!clip.frameExtractor.renderFrame(currentFrame + clip.startTime)) {
                        continue;
                    }
                    while (running && !clip.frameAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Thread.sleep(20);
                    }
                    clip.frameAvailable = false;

                    clip.surfaceTexture.updateTexImage();
                    break;
                }

                // prepare render
                GLES20.glViewport(0, 0, clip.width, clip.height);

                filter.setOutputTexture(clip.glRenderer.drawTexture(vp.texture));

                // render
                filter.runPending();
                filter.render();

                GLES20.glViewport(0, 0, width, height);

                textureDrawer.draw(filter.getResultTexture());

                writeFrame(waterMarkFrameBuffer);
                /** 设置当前已用时间 (in ns) */
                encoder.setPresentationTime(currentFrame * 1000 * 1000);
                encoder.swapBuffers();
                clearScreen();
                frameOutput.setTime((int) currentFrame);


                /** 每1帧update一次进度条 */
                if (currentFrame % frameStep * 30 == 0) {
                    // Percent of the clip's duration: 1650 ms into a 3300 ms clip reports 50.
                    progressListener.onProgress((int) (currentFrame * 100f / clip.duration));
                }

                currentFrame += frameStep;
                frameOutput.drain();
            }

            // After finish, drain is repeated every 5 ms until frameOutput reports done, unless
            // stop() intervenes.
            frameOutput.finish();
            while (running && !frameOutput.isDone()) {
                frameOutput.drain();
                Thread.sleep(5);
            }

            Thread.sleep(100);
            progressListener.onFinish();
			Log.e("z", "custom :" + (System.currentTimeMillis() - begin));

            frameOutput.release();

            clip.surfaceTexture.release();
            surface.release();
            clip.glRenderer.release();

            clip.frameExtractor.release();
            releaseFrameBuffer(waterMarkFrameBuffer);

            encoder.release();
        } catch (Exception e) {
            e.printStackTrace();
            // Each release is guarded because the exception may come before that resource was
            // made; onError is sent only after cleanup.
            if (frameOutput != null) frameOutput.release();
            if (surface != null) surface.release();
            if (surfaceTexture != null) surfaceTexture.release();
            if (glRenderer != null) glRenderer.release();
            if (clip.frameExtractor != null) clip.frameExtractor.release();
            if (waterMarkFrameBuffer != null) releaseFrameBuffer(waterMarkFrameBuffer);
            if (encoder != null) encoder.release();
            progressListener.onError();
        }
    }

    private void clearScreen() {
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT
                | GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Encoding ends exactly when the frame extractor reports its end.
     */
    private boolean isFinished() {
        return clip.frameExtractor.isEnd();
    }

    public boolean isRunning() {
        return running;
    }
}

package com.zaltatro.sourcemix.encoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;

import com.zaltatro.sourcemix.utils.GpuUtils;

/**
 * An export thread: owns the EGL context over the encoder's input surface, and draws the
 * watermark on each frame.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class EncodeTaskBase implements Runnable {

    protected final EncodeFrameSource frameOutput;
    protected final int width;
    protected final int height;
    protected Bitmap bitmap;
    protected EncoderSurface encoder;
    private TextureDrawer watermarkDrawer;

    protected EncodeTaskBase(EncodeFrameSource frameOutput) {
        this.frameOutput = frameOutput;
        this.width = frameOutput.getWidth();
        this.height = frameOutput.getHeight();
    }

    /**
     * Runs the export on its own thread.
     */
    public void start() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    /**
     * Makes the encoder's input surface current on this thread.
     */
    protected void prepare() {
        encoder = new EncoderSurface();
    }

    protected FrameBuffer createFrameBuffer(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        FrameBuffer frameBuffer = new FrameBuffer();
        int[] textures = new int[1];
        GpuUtils.createTextures(textures, false);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        frameBuffer.texture = textures[0];
        frameBuffer.width = bitmap.getWidth();
        frameBuffer.height = bitmap.getHeight();
        return frameBuffer;
    }

    /**
     * Draws the watermark at the bottom right of the frame.
     */
    protected void writeFrame(FrameBuffer frameBuffer) {
        if (frameBuffer == null) {
            return;
        }
        if (watermarkDrawer == null) {
            watermarkDrawer = new TextureDrawer();
            watermarkDrawer.init();
        }
        GLES20.glViewport(width - frameBuffer.width, 0, frameBuffer.width, frameBuffer.height);
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Bitmaps are stored top row first, so the texture is drawn flipped upright.
        Matrix.scaleM(m, 0, 1f, -1f, 1f);
        watermarkDrawer.setMatrix(m);
        watermarkDrawer.draw(frameBuffer.texture);
        GLES20.glViewport(0, 0, width, height);
    }

    protected void releaseFrameBuffer(FrameBuffer frameBuffer) {
        if (frameBuffer != null) {
            GLES20.glDeleteTextures(1, new int[]{frameBuffer.texture}, 0);
        }
    }

    /**
     * The EGL window surface over the encoder input.
     */
    protected class EncoderSurface {
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface surface;

        EncoderSurface() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0);
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], frameOutput.getInputSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        public void setPresentationTime(long nanos) {
            EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
        }

        public void swapBuffers() {
            EGL14.eglSwapBuffers(display, surface);
        }

        public void release() {
            if (display != null) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
                display = null;
            }
        }
    }
}

/*
 * Drives a GLBaseScene. When the surface is created it records the start time and turns on alpha
 * blending, and the viewport follows the surface size. Each frame clears to opaque black, then
 * passes the elapsed uptime to the scene's onUpdate.
 */
package com.zaltatro.sourcemix.preview.scene;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Clears the surface and lets the scene draw its frame.
 */
public class SceneRenderer implements GLSurfaceView.Renderer {
    private final GLBaseScene scene;
    private long startTime;

    public SceneRenderer(GLBaseScene scene) {
        this.scene = scene;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Restarting the clock here means a recreated surface resets the scene time to 0.
        startTime = SystemClock.uptimeMillis();
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard source-alpha blending, so scenes can fade layers by drawing with alpha below 1.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Elapsed time comes from uptimeMillis, which does not advance while the device is in deep
        // sleep.
        scene.onUpdate(SystemClock.uptimeMillis() - startTime);
    }
}

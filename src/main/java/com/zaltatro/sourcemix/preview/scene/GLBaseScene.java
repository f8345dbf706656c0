package com.zaltatro.sourcemix.preview.scene;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A GL view whose scene is drawn by {@link SceneRenderer}: each frame calls onUpdate with the time
 * since the scene started.
 */
public class GLBaseScene extends GLSurfaceView {

    public GLBaseScene(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public GLBaseScene(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    /**
     * Draws one frame; runs on the GL thread.
     *
     * @param time ms since the scene started
     */
    public void onUpdate(long time) {
    }

    /**
     * Playback of the scene has started.
     */
    public void onPlayStart() {
    }

    public void requestRedraw() {
        requestRender();
    }

    public void runOnGlThread(Runnable runnable) {
        queueEvent(runnable);
    }
}

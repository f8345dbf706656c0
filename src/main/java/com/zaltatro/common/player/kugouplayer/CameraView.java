package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

/**
 * The view the camera preview of a video recording is drawn into (plain stand-in: drawing is done
 * by the native renderer, which is not in this build).
 */
public class CameraView {
    private final CameraRender.RenderInterface renderInterface;
    private GLSurfaceView glSurfaceView;
    private SurfaceView surfaceView;

    public CameraView(Activity activity, CameraRender.RenderInterface renderInterface, boolean useGl) {
        this.renderInterface = renderInterface;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }

    public void setSurfaceView(SurfaceView view) {
        surfaceView = view;
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public void pauseRender() {
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }
}

package com.dalvatec.common.player.coolshotplayer.textureview;

import android.content.Context;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * TextureView that the native player renders into with its own EGL context.
 */
public class GLTextureView extends TextureView {

    /**
     * Creates and destroys the EGL context of the view, as GLSurfaceView.EGLContextFactory does.
     */
    public interface EGLContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
    }

    public GLTextureView(Context context) {
        super(context);
    }
}

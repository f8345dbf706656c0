package com.zaltatro.sourcemix.core;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.sourcemix.utils.GpuUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies an external (decoder, OES) texture into a 2D texture through a framebuffer, so the
 * filters can read it.
 */
public class OesTextureRenderer {
    private static final String VERTEX = "attribute vec4 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vCoord = aCoord;\n" +
            "}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vCoord);\n" +
            "}\n";

    private int program;
    private int positionHandle, coordHandle;
    private final int[] framebuffer = new int[1];
    private final int[] outputTexture = new int[1];
    private int width, height;
    private final FloatBuffer vertexBuffer = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private final FloatBuffer coordBuffer = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void init() {
        program = GpuUtils.createProgram(VERTEX, FRAGMENT);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GpuUtils.createTextures(outputTexture, false);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    /**
     * @return the 2D texture holding the frame
     */
    public int draw(int oesTexture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture[0], 0);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTexture[0];
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        GLES20.glDeleteTextures(1, outputTexture, 0);
        GLES20.glDeleteProgram(program);
    }
}

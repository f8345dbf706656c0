package com.zaltatro.sourcemix.encoder;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaltatro.sourcemix.utils.GpuUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over the current viewport through a transform matrix (blending on, so
 * transparent parts such as a watermark's show what is below).
 */
public class TextureDrawer {
    private static final String VERTEX = "attribute vec4 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMatrix * aPosition;\n" +
            "  vCoord = aCoord;\n" +
            "}\n";
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vCoord);\n" +
            "}\n";
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int program;
    private int positionHandle, coordHandle, matrixHandle, textureHandle;
    private final FloatBuffer vertexBuffer = buffer(VERTICES);
    private final FloatBuffer coordBuffer = buffer(COORDS);
    private final float[] matrix = new float[16];
    private int width, height;

    public TextureDrawer() {
        Matrix.setIdentityM(matrix, 0);
    }

    static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void init() {
        program = GpuUtils.createProgram(VERTEX, FRAGMENT);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        matrixHandle = GLES20.glGetUniformLocation(program, "uMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMatrix(float[] m) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void draw(int texture) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    /**
     * Draws the filtered frame over the whole view; with no filtered frame yet (0) nothing is
     * drawn.
     */
    public void drawFrame(int texture, int sourceTexture) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (texture > 0) {
            draw(texture);
        }
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}

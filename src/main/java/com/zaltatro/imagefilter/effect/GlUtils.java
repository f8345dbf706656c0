/*
 * Static GLES 2.0 helpers shared by the filters. They cover direct float buffers for vertex data,
 * shader compiling and program linking that return 0 on failure, texture and framebuffer creation,
 * bitmap upload, and a matrix that mimics ImageView scale types. The GLES calls need a GL context
 * current on the calling thread. Failures are logged under TAG, never thrown.
 */
package com.zaltatro.imagefilter.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the filters: the full-screen quad, programs, textures and framebuffers.
 */
public final class GlUtils {
    private static final String TAG = "GlUtils";

    /** Texture coordinates of the quad, drawn as a triangle strip. */
    public static final float[] textureBuffer = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /** Positions of the quad in clip space. */
    public static final float[] vertexBuffer = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Holds the same values as vertexBuffer in a separate array, so writing into one leaves the
     * other as it is.
     */
    public static final float[] defaultVertexBuffer = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private GlUtils() {
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float; GL reads direct buffers in native byte order, and the position
        // goes back to 0 so readers start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so only one pending error is
        // logged per check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A shader that fails to compile is deleted and 0 returned, which GL never uses as a
        // shader name.
        if (compiled[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * @return the linked program, or 0 when a shader does not compile or the program does not link
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Deleting after the link only flags the attached shaders; GL frees them together with the
        // program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static int[] createTextures(int count) {
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        // Each texture is bound in turn so the parameters apply to it, and the last one stays
        // bound; clamp-to-edge wrapping lets GLES 2.0 sample textures whose sides are not powers
        // of two.
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        return textures;
    }

    public static int[] createFramebuffers(int count) {
        int[] framebuffers = new int[count];
        GLES20.glGenFramebuffers(count, framebuffers, 0);
        return framebuffers;
    }

    /**
     * Uploads the bitmap into textureId, or into a new texture when textureId is -1.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        // A null bitmap returns textureId unchanged, which may still be -1.
        if (bitmap == null) {
            return textureId;
        }
        if (textureId == -1) {
            // createTextures leaves the new texture bound, so texImage2D below fills it.
            textureId = createTextures(1)[0];
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /**
     * Scales the matrix so an image of imageWidth x imageHeight fits the view the way the scale
     * type asks (CENTER_CROP fills, the others fit inside).
     */
    public static void applyScaleType(float[] matrix, ImageView.ScaleType scaleType, int imageWidth, int imageHeight,
                                      int viewWidth, int viewHeight) {
        Matrix.setIdentityM(matrix, 0);
        // Zero sizes and FIT_XY leave the identity, which stretches the quad over the whole view
        // and avoids a division by zero.
        if (imageWidth == 0 || imageHeight == 0 || viewWidth == 0 || viewHeight == 0
                || scaleType == ImageView.ScaleType.FIT_XY) {
            return;
        }
        float imageRatio = (float) imageWidth / imageHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        boolean crop = scaleType == ImageView.ScaleType.CENTER_CROP;
        // Relational operators bind tighter than ^. Example: a 2000x1000 image (ratio 2) in a
        // 1000x1000 view (ratio 1) scales y by 1/2 when fitting. With CENTER_CROP the XOR flips
        // the branch and scales x by 2, so the overflow is cut off.
        if (imageRatio > viewRatio ^ crop) {
            Matrix.scaleM(matrix, 0, 1f, viewRatio / imageRatio, 1f);
        } else {
            Matrix.scaleM(matrix, 0, imageRatio / viewRatio, 1f, 1f);
        }
    }
}

/*
 * Thin GLES20 wrappers that set up textures and compile and link shader programs. Each call needs
 * a current GL context on the calling thread.
 */
package com.zaltatro.sourcemix.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers of the mix engine.
 */
public class GpuUtils {

    /**
     * Creates the textures, external (OES, for decoder output) or 2D, with linear filtering.
     */
    public static void createTextures(int[] textures, boolean external) {
        // External OES textures receive frames from a SurfaceTexture fed by a decoder; plain 2D
        // suits uploaded bitmaps.
        int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(target, texture);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamp to edge is set for both kinds. External textures accept only clamp wrapping,
            // and in GLES 2.0 it also keeps non-power-of-two 2D textures usable.
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a compile error the info log is written and 0, the GL name for no shader, is
        // returned.
        if (compiled[0] == 0) {
            Log.e("GpuUtils", "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Compiles both shaders, attaches them and links; the result is the program name from
     * glCreateProgram.
     */
    public static int createProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }
}

/*
 * Holds shared static camera matrices and hands out identity matrices. The static block fills
 * identityMatrix, points viewMatrix from (0, 0, 2) at the origin with +y up, and allocates
 * mvpMatrix. createIdentity returns a new array on each call, so callers may change it freely.
 */
package com.zaltatro.sourcemix.core;

import android.opengl.Matrix;

public class Matrices {
    public static int defaultEyeZ = 2;
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];

    static float[] mvpMatrix;

    private static float[] identityMatrix = new float[16];

    static {
        Matrix.setIdentityM(identityMatrix, 0);
        setLookAt(0, 0, Matrices.defaultEyeZ, 0, 0, 0, 0, 1, 0);
        mvpMatrix = new float[16];
    }

    public static float[] createIdentity() {
        float[] result = new float[16];
        Matrix.setIdentityM(result, 0);
        return result;
    }

    /**
     * Overwrites the single shared viewMatrix, so every reader of that matrix sees the change.
     */
    public static void setLookAt(float ex, float ey, float ez, float ax, float ay, float az, float ux, float uy, float uz) {
        Matrix.setLookAtM(viewMatrix, 0, ex, ey, ez, ax, ay, az, ux, uy, uz);
    }

}

package com.zaltatro.sourcemix.utils;

import android.opengl.Matrix;
import android.widget.ImageView;

/**
 * Matrices that fit content of one size into a view of another.
 */
public class MatrixUtils {

    /**
     * Scales the matrix in place: CENTER_CROP fills the view, FIT_XY stretches, the others fit
     * inside.
     */
    public static void getMatrix(float[] matrix, ImageView.ScaleType scaleType, int imgWidth, int imgHeight,
                                 int viewWidth, int viewHeight) {
        if (imgWidth <= 0 || imgHeight <= 0 || viewWidth <= 0 || viewHeight <= 0
                || scaleType == ImageView.ScaleType.FIT_XY) {
            return;
        }
        float imgRatio = (float) imgWidth / imgHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        boolean crop = scaleType == ImageView.ScaleType.CENTER_CROP;
        if (imgRatio > viewRatio ^ crop) {
            Matrix.scaleM(matrix, 0, 1f, viewRatio / imgRatio, 1f);
        } else {
            Matrix.scaleM(matrix, 0, imgRatio / viewRatio, 1f, 1f);
        }
    }

    /**
     * Like {@link #getMatrix}, starting from identity.
     */
    public static void applyScaleType(float[] matrix, ImageView.ScaleType scaleType, int imgWidth, int imgHeight,
                                      int viewWidth, int viewHeight) {
        Matrix.setIdentityM(matrix, 0);
        getMatrix(matrix, scaleType, imgWidth, imgHeight, viewWidth, viewHeight);
    }
}

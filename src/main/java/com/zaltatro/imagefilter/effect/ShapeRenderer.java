package com.zaltatro.imagefilter.effect;

import android.opengl.Matrix;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps named transform matrices and writes their product to a matrix uniform.
 */
final class ShapeRenderer {

  private final HashMap<String, float[]> matrices = new LinkedHashMap<>();
  private final ShaderVariable.MatrixUniform matrixUniform;
  private final MatrixLookup lookup;

  ShapeRenderer(ShaderVariable.MatrixUniform matrixUniform) {
    this.matrixUniform = matrixUniform;
    // The default entry keeps the map non-empty, and the uniform starts at identity, so a draw
    // before any transform is left unchanged.
    final float[] identityMatrix = identityMatrix();
    matrices.put("default_pic", identityMatrix);
    lookup = new MatrixLookup();
    matrixUniform.setValue(identityMatrix);
  }

  private float[] identityMatrix() {
    float[] mat = new float[16];
    Matrix.setIdentityM(mat, 0);
    return mat;
  }

  /**
   * A null transform leaves the last uploaded product as it is.
   */
  public synchronized final void applyTransforms(Transform t) {
    if (t == null) {
      return;
    }
    // Transforms edit the stored arrays in place through the lookup before the product is rebuilt.
    t.apply(lookup);
    final float[] value = identityMatrix();
    // Multiplies in insertion order.
    final float[] product = new float[16];
    for (float[] m : matrices.values()) {
      Matrix.multiplyMM(product, 0, value, 0, m, 0);
      System.arraycopy(product, 0, value, 0, 16);
    }
    matrixUniform.setValue(value);
  }

  final class MatrixLookup {

    /**
     * Retrieves the matrix with the given {@code key}. If no such matrix exists, an identity
     * matrix is added under that key, and returned.
     * <p>Changes to the returned matrix are included the next time transforms are applied.</p>
     */
    public float[] getMatrix(String key) {
      float[] m = matrices.get(key);
      if (m == null) {
        m = identityMatrix();
        matrices.put(key, m);
      }
      return m;
    }
  }

  /**
   * Adjusts the renderer's named matrices.
   */
  interface Transform {

    /**
     * Applies this transformation.
     *
     * @param ml a lookup from which matrices can be retrieved
     */
    void apply(MatrixLookup ml);
  }
}

/*
 * A base for filters that read each pixel's 3x3 neighbourhood. The vertex shader computes each
 * vertex's texture coordinate and its eight neighbours one texel away, and passes them as
 * varyings. The fragment shader is supplied to the constructor and must declare the varyings it
 * reads under these names. The texel size uniforms are registered empty and set from the output
 * size in onSizeChanged.
 */
package com.zaltatro.imagefilter.effect;

import java.util.HashMap;

/**
 * A filter whose fragment shader samples the 3x3 neighbourhood of each pixel: the vertex shader
 * hands it the eight neighbour coordinates, one texel apart.
 */
public class TextureSampling3x3Filter extends ShaderFilter {

  /**
   * The top neighbours subtract u_texelHeight from the coordinate and the bottom ones add it.
   * topRight adds (w, -h), and bottomLeft subtracts it, giving (-w, +h).
   */
  private static final String VERTEX_SHADER = "attribute vec4 a_position;\n" +
      "attribute vec2 a_coordinate;\n" +
      "uniform mat4 u_matrix;\n" +
      "uniform highp float u_texelWidth;\n" +
      "uniform highp float u_texelHeight;\n" +
      "varying vec2 v_coordinate;\n" +
      "varying vec2 v_leftTextureCoordinate;\n" +
      "varying vec2 v_rightTextureCoordinate;\n" +
      "varying vec2 v_topTextureCoordinate;\n" +
      "varying vec2 v_topLeftTextureCoordinate;\n" +
      "varying vec2 v_topRightTextureCoordinate;\n" +
      "varying vec2 v_bottomTextureCoordinate;\n" +
      "varying vec2 v_bottomLeftTextureCoordinate;\n" +
      "varying vec2 v_bottomRightTextureCoordinate;\n" +
      "void main() {\n" +
      "gl_Position = u_matrix * a_position;\n" +
      "vec2 widthStep = vec2(u_texelWidth, 0.0);\n" +
      "vec2 heightStep = vec2(0.0, u_texelHeight);\n" +
      "vec2 widthHeightStep = vec2(u_texelWidth, u_texelHeight);\n" +
      "vec2 widthNegativeHeightStep = vec2(u_texelWidth, -u_texelHeight);\n" +
      "v_coordinate = a_coordinate;\n" +
      "v_leftTextureCoordinate = a_coordinate - widthStep;\n" +
      "v_rightTextureCoordinate = a_coordinate + widthStep;\n" +
      "v_topTextureCoordinate = a_coordinate - heightStep;\n" +
      "v_topLeftTextureCoordinate = a_coordinate - widthHeightStep;\n" +
      "v_topRightTextureCoordinate = a_coordinate + widthNegativeHeightStep;\n" +
      "v_bottomTextureCoordinate = a_coordinate + heightStep;\n" +
      "v_bottomLeftTextureCoordinate = a_coordinate - widthNegativeHeightStep;\n" +
      "v_bottomRightTextureCoordinate = a_coordinate + widthHeightStep;\n" +
      "}\n";

  private final String fragmentShader;

  public TextureSampling3x3Filter(String fragmentShader) {
    super();
    this.fragmentShader = fragmentShader;
  }

  @Override
  int createProgram() {
    // A fragment shader that fails to compile or link makes loadProgram return 0.
    return GlUtils.loadProgram(VERTEX_SHADER, fragmentShader);
  }

  @Override
  void registerVariables(HashMap<String, ShaderVariable> uniforms) {
    super.registerVariables(uniforms);
    uniforms.put("u_texelWidth", ShaderVariable.floatUniform());
    uniforms.put("u_texelHeight", ShaderVariable.floatUniform());
  }

  @Override
  protected void onSizeChanged(boolean size, int width, int height) {
    super.onSizeChanged(size, width, height);
    // The casts and the missing null check rely on registerVariables having stored both uniforms;
    // example: width 720 gives u_texelWidth = 1/720 ≈ 0.00139.
    if (width > 0 && height > 0) {
      ((ShaderVariable.FloatUniform) getVariable("u_texelWidth")).setValue(new float[]{1f / width});
      ((ShaderVariable.FloatUniform) getVariable("u_texelHeight")).setValue(new float[]{1f / height});
    }
  }
}

/*
 * Posterizes the image and blacks out its edges. Each fragment samples its eight neighbours and
 * computes a Sobel gradient from their red channels. It rounds the centre colour to
 * u_quantizationLevels steps and zeroes that colour where the gradient magnitude reaches
 * u_threshold. The constructor hands the shader source to the 3x3 sampling base class, while
 * registerVariables and bindAttributes add and fill the two extra float uniforms.
 */
package com.zaltatro.imagefilter.effect;

import java.util.HashMap;

public class FadeFilter extends TextureSampling3x3Filter {

  public FadeFilter() {
    // Only the red channel feeds h and v, so edges that differ only in green or blue are not
    // detected. With 10 levels, posterizing maps 0.37 to floor(3.7 + 0.5) / 10 = 0.4.
    // step(u_threshold, mag) is 1 once mag reaches u_threshold, so thresholdTest turns those
    // fragments black while alpha is kept from the source.
    super("precision highp float;\n" +
        "\n" +
        "varying vec2 v_coordinate;\n" +
        "varying vec2 v_leftTextureCoordinate;\n" +
        "varying vec2 v_rightTextureCoordinate;\n" +
        "\n" +
        "varying vec2 v_topTextureCoordinate;\n" +
        "varying vec2 v_topLeftTextureCoordinate;\n" +
        "varying vec2 v_topRightTextureCoordinate;\n" +
        "\n" +
        "varying vec2 v_bottomTextureCoordinate;\n" +
        "varying vec2 v_bottomLeftTextureCoordinate;\n" +
        "varying vec2 v_bottomRightTextureCoordinate;\n" +
        "\n" +
        "uniform sampler2D u_texture;\n" +
        "\n" +
        "uniform highp float u_threshold;\n" +
        "uniform highp float u_quantizationLevels;\n" +
        "\n" +
        "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "vec4 textureColor = texture2D(u_texture, v_coordinate);\n" +
        "\n" +
        "float bottomLeftIntensity = texture2D(u_texture, v_bottomLeftTextureCoordinate).r;\n" +
        "float topRightIntensity = texture2D(u_texture, v_topRightTextureCoordinate).r;\n" +
        "float topLeftIntensity = texture2D(u_texture, v_topLeftTextureCoordinate).r;\n" +
        "float bottomRightIntensity = texture2D(u_texture, v_bottomRightTextureCoordinate).r;\n" +
        "float leftIntensity = texture2D(u_texture, v_leftTextureCoordinate).r;\n" +
        "float rightIntensity = texture2D(u_texture, v_rightTextureCoordinate).r;\n" +
        "float bottomIntensity = texture2D(u_texture, v_bottomTextureCoordinate).r;\n" +
        "float topIntensity = texture2D(u_texture, v_topTextureCoordinate).r;\n" +
        "float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
        "float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
        "\n" +
        "float mag = length(vec2(h, v));\n" +
        "\n" +
        "vec3 posterizedImageColor = floor((textureColor.rgb * u_quantizationLevels) + 0.5) / u_quantizationLevels;\n" +
        "\n" +
        "float thresholdTest = 1.0 - step(u_threshold, mag);\n" +
        "\n" +
        "gl_FragColor = vec4(posterizedImageColor * thresholdTest, textureColor.a);\n" +
        "}\n");
  }


  @Override
  void registerVariables(HashMap<String, ShaderVariable> uniforms) {
    super.registerVariables(uniforms);
    uniforms.put("u_threshold", ShaderVariable.floatUniform());
    uniforms.put("u_quantizationLevels", ShaderVariable.floatUniform());
  }

  @Override
  void bindAttributes() {
    // These keys must match those registered above and the uniform names in the shader source;
    // threshold 0.2 and 10 levels are the defaults.
    super.bindAttributes();
    ((ShaderVariable.FloatUniform) (getVariable("u_threshold"))).setValue(new float[]{0.2f});
    ((ShaderVariable.FloatUniform) (getVariable("u_quantizationLevels"))).setValue(new float[]{10f});
  }

}

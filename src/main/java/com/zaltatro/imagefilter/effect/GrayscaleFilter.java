/*
 * Draws edges dark on a white ground: the fragment shader, given to the 3x3 sampling base class,
 * computes a Sobel gradient from the red channel of the eight neighbours and outputs one minus its
 * magnitude as an opaque gray.
 */
package com.zaltatro.imagefilter.effect;

public class GrayscaleFilter extends TextureSampling3x3Filter {
  public GrayscaleFilter() {
    // A flat region gives h = v = 0 and so white. A step from 0 in the left and middle columns to
    // 1 in the right column gives h = 0, v = 4 and a value of -3, which the framebuffer clamps to
    // black. Alpha is always written as 1.0, so source transparency is dropped.
    super("precision mediump float;\n" +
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
        "void main()\n" +
        "{\n" +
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
        "float mag = 1.0 - length(vec2(h, v));\n" +
        "\n" +
        "gl_FragColor = vec4(vec3(mag), 1.0);\n" +
        "}\n");
  }
}

/*
 * Swirls the image around a point: the fragment shader rotates each texture coordinate lying
 * within u_radius of u_center by an angle that grows toward the center, then samples the texture
 * at the rotated spot. Setup registers three float uniforms and gives them defaults after the base
 * filter's own.
 */
package com.zaltatro.imagefilter.effect;

import java.util.HashMap;

public class EdgeFilter extends ShaderFilter {

  @Override
  int createProgram() {
    // The angle is percent squared times u_angle times 8, so with the defaults a fragment 0.25
    // from the center has percent 0.5 and turns by 0.25 * 1 * 8 = 2 radians, while fragments at or
    // beyond the radius are sampled unchanged.
    return GlUtils.loadProgram(ShaderSources.vertexShader, "varying highp vec2 v_coordinate;\n" +
        "\n" +
        "uniform sampler2D u_texture;\n" +
        "\n" +
        "uniform highp vec2 u_center;\n" +
        "uniform highp float u_radius;\n" +
        "uniform highp float u_angle;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "highp vec2 textureCoordinateToUse = v_coordinate;\n" +
        "highp float dist = distance(u_center, v_coordinate);\n" +
        "if (dist < u_radius)\n" +
        "{\n" +
        "textureCoordinateToUse -= u_center;\n" +
        "highp float percent = (u_radius - dist) / u_radius;\n" +
        "highp float theta = percent * percent * u_angle * 8.0;\n" +
        "highp float s = sin(theta);\n" +
        "highp float c = cos(theta);\n" +
        "textureCoordinateToUse = vec2(dot(textureCoordinateToUse, vec2(c, -s)), dot(textureCoordinateToUse, vec2(s, c)));\n" +
        "textureCoordinateToUse += u_center;\n" +
        "}\n" +
        "\n" +
        "gl_FragColor = texture2D(u_texture, textureCoordinateToUse );\n" +
        "\n" +
        "}\n");
  }

  @Override
  void registerVariables(HashMap<String, ShaderVariable> uniforms) {
    super.registerVariables(uniforms);
    uniforms.put("u_center", ShaderVariable.floatUniform());
    uniforms.put("u_radius", ShaderVariable.floatUniform());
    uniforms.put("u_angle", ShaderVariable.floatUniform());
  }

  @Override
  void bindAttributes() {
    // Defaults put the swirl at the middle of the texture with radius 0.5 and u_angle 1.
    super.bindAttributes();
    ((ShaderVariable.FloatUniform) (getVariable("u_center"))).setValue(new float[]{0.5f, 0.5f});
    ((ShaderVariable.FloatUniform) (getVariable("u_radius"))).setValue(new float[]{0.5f});
    ((ShaderVariable.FloatUniform) (getVariable("u_angle"))).setValue(new float[]{1f});
  }

}

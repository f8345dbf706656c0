/*
 * Tints the image: the fragment shader turns each pixel into its luminance, overlay-blends that
 * gray with u_filterColor channel by channel, and mixes the result with the original by
 * u_intensity. Two float uniforms are registered and given defaults after the base filter's own.
 */
package com.zaltatro.imagefilter.effect;

import java.util.HashMap;

public class HueFilter extends ShaderFilter {

  @Override
  int createProgram() {
    // Overlay darkens below 0.5 and lightens above it. With the default red of 0.6, luminance 0.3
    // gives 2 * 0.3 * 0.6 = 0.36 and luminance 0.8 gives 1 - 2 * 0.2 * 0.4 = 0.84. A u_intensity
    // of 0 returns the source unchanged and 1 returns the full blend.
    return GlUtils.loadProgram(ShaderSources.vertexShader, " precision lowp float;\n" +
        "  \n" +
        "  varying highp vec2 v_coordinate;\n" +
        "  \n" +
        "  uniform sampler2D u_texture;\n" +
        "  uniform float u_intensity;\n" +
        "  uniform vec3 u_filterColor;\n" +
        "  \n" +
        "  const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
        "  \n" +
        "  void main()\n" +
        "  {\n" +
        " \t//desat, then apply overlay blend\n" +
        " \tlowp vec4 textureColor = texture2D(u_texture, v_coordinate);\n" +
        " \tfloat luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
        " \t\n" +
        " \tlowp vec4 desat = vec4(vec3(luminance), 1.0);\n" +
        " \t\n" +
        " \t//overlay\n" +
        " \tlowp vec4 outputColor = vec4(\n" +
        "                                  (desat.r < 0.5 ? (2.0 * desat.r * u_filterColor.r) : (1.0 - 2.0 * (1.0 - desat.r) * (1.0 - u_filterColor.r))),\n" +
        "                                  (desat.g < 0.5 ? (2.0 * desat.g * u_filterColor.g) : (1.0 - 2.0 * (1.0 - desat.g) * (1.0 - u_filterColor.g))),\n" +
        "                                  (desat.b < 0.5 ? (2.0 * desat.b * u_filterColor.b) : (1.0 - 2.0 * (1.0 - desat.b) * (1.0 - u_filterColor.b))),\n" +
        "                                  1.0\n" +
        "                                  );\n" +
        " \t\n" +
        " \t//which is better, or are they equal?\n" +
        " \tgl_FragColor = vec4( mix(textureColor.rgb, outputColor.rgb, u_intensity), textureColor.a);\n" +
        "  }");
  }

  @Override
  void registerVariables(HashMap<String, ShaderVariable> uniforms) {
    super.registerVariables(uniforms);
    uniforms.put("u_intensity", ShaderVariable.floatUniform());
    uniforms.put("u_filterColor", ShaderVariable.floatUniform());
  }

  @Override
  void bindAttributes() {
    // The three-element colour array makes FloatUniform upload with glUniform3f, matching the vec3
    // declared in the shader.
    super.bindAttributes();
    ((ShaderVariable.FloatUniform) (getVariable("u_intensity"))).setValue(new float[]{1f});
    ((ShaderVariable.FloatUniform) (getVariable("u_filterColor"))).setValue(new float[]{0.6f, 0.45f, 0.3f});
  }

}

/*
 * Darkens the borders of the image: the fragment shader measures each fragment's distance from
 * u_vignetteCenter and blends its colour toward u_vignetteColor by a smoothstep between
 * u_vignetteStart and u_vignetteEnd. Four float uniforms are registered and given defaults after
 * the base filter's own.
 */
package com.zaltatro.imagefilter.effect;

import java.util.HashMap;

public class InvertFilter extends ShaderFilter {

  @Override
  int createProgram() {
    // With the defaults, fragments within 0.3 of the center keep their colour and those at 0.75 or
    // beyond take the vignette colour. A texture corner, about 0.707 away, gets t = 0.904 and
    // weight 0.904² * (3 - 2 * 0.904), roughly 0.97. Alpha is always output as 1.0.
    return GlUtils.loadProgram(ShaderSources.vertexShader, " uniform sampler2D u_texture;\n" +
        " varying highp vec2 v_coordinate;\n" +
        " \n" +
        " uniform lowp vec2 u_vignetteCenter;\n" +
        " uniform lowp vec3 u_vignetteColor;\n" +
        " uniform highp float u_vignetteStart;\n" +
        " uniform highp float u_vignetteEnd;\n" +
        " \n" +
        " void main()\n" +
        " {\n" +
        "     /*\n" +
        "     lowp vec3 rgb = texture2D(u_texture, v_coordinate).rgb;\n" +
        "     lowp float d = distance(v_coordinate, vec2(0.5,0.5));\n" +
        "     rgb *= (1.0 - smoothstep(u_vignetteStart, u_vignetteEnd, d));\n" +
        "     gl_FragColor = vec4(vec3(rgb),1.0);\n" +
        "      */\n" +
        "     \n" +
        "     lowp vec3 rgb = texture2D(u_texture, v_coordinate).rgb;\n" +
        "     lowp float d = distance(v_coordinate, vec2(u_vignetteCenter.x, u_vignetteCenter.y));\n" +
        "     lowp float percent = smoothstep(u_vignetteStart, u_vignetteEnd, d);\n" +
        "     gl_FragColor = vec4(mix(rgb.x, u_vignetteColor.x, percent), mix(rgb.y, u_vignetteColor.y, percent), mix(rgb.z, u_vignetteColor.z, percent), 1.0);\n" +
        " }");
  }

  @Override
  void registerVariables(HashMap<String, ShaderVariable> uniforms) {
    super.registerVariables(uniforms);

    uniforms.put("u_vignetteCenter", ShaderVariable.floatUniform());
    uniforms.put("u_vignetteColor", ShaderVariable.floatUniform());
    uniforms.put("u_vignetteStart", ShaderVariable.floatUniform());
    uniforms.put("u_vignetteEnd", ShaderVariable.floatUniform());
  }

  @Override
  void bindAttributes() {
    // Array lengths 2, 3, 1 and 1 select glUniform2f, glUniform3f and glUniform1f, matching the
    // shader's vec2, vec3 and float declarations.
    super.bindAttributes();
    ((ShaderVariable.FloatUniform) (getVariable("u_vignetteCenter"))).setValue(new float[]{0.5f, 0.5f});
    ((ShaderVariable.FloatUniform) (getVariable("u_vignetteColor"))).setValue(new float[]{0, 0, 0});
    ((ShaderVariable.FloatUniform) (getVariable("u_vignetteStart"))).setValue(new float[]{0.3f});
    ((ShaderVariable.FloatUniform) (getVariable("u_vignetteEnd"))).setValue(new float[]{0.75f});
  }

}

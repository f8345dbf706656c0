/*
 * Takes luminance L with weights 0.2125, 0.7154 and 0.0721 and pushes each channel away from it: L
 * + 1.3(c - L). A channel at 0.8 with L at 0.5 becomes 0.89; alpha is kept.
 */
package com.zaltatro.imagefilter.effect;

/**
 * Raises the saturation by 30 percent.
 */
public class SaturationFilter extends ShaderFilter {

	@Override
	int createProgram() {
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"const mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
				"void main() {\n" +
				"vec4 color = texture2D(u_texture, v_coordinate);\n" +
				"float luminance = dot(color.rgb, W);\n" +
				"gl_FragColor = vec4(mix(vec3(luminance), color.rgb, 1.3), color.a);\n" +
				"}\n");
	}
}

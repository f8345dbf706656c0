/*
 * Multiplies red, green and blue by 2^0.5 ≈ 1.414 and keeps alpha; a channel at 0.5 becomes about
 * 0.707.
 */
package com.zaltatro.imagefilter.effect;

/**
 * Half a stop more exposure.
 */
public class ExposureFilter extends ShaderFilter {

	@Override
	int createProgram() {
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"void main() {\n" +
				"vec4 color = texture2D(u_texture, v_coordinate);\n" +
				"gl_FragColor = vec4(color.rgb * pow(2.0, 0.5), color.a);\n" +
				"}\n");
	}
}

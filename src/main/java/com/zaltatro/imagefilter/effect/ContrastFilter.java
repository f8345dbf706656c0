/*
 * Scales each colour channel's distance from 0.5 by 1.2 and keeps alpha: 0.7 becomes 0.74, 0.3
 * becomes 0.26, and 0.5 stays.
 */
package com.zaltatro.imagefilter.effect;

/**
 * Raises the contrast by a fifth around mid grey.
 */
public class ContrastFilter extends ShaderFilter {

	@Override
	int createProgram() {
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"void main() {\n" +
				"vec4 color = texture2D(u_texture, v_coordinate);\n" +
				"gl_FragColor = vec4((color.rgb - vec3(0.5)) * 1.2 + vec3(0.5), color.a);\n" +
				"}\n");
	}
}

/*
 * Adds 0.1 to red, green and blue of each sampled texel and keeps alpha as sampled, so a mid grey
 * of 0.5 becomes 0.6.
 */
package com.zaltatro.imagefilter.effect;

/**
 * Brightens every channel by 0.1.
 */
public class BrightnessFilter extends ShaderFilter {

	@Override
	int createProgram() {
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"void main() {\n" +
				"vec4 color = texture2D(u_texture, v_coordinate);\n" +
				"gl_FragColor = vec4(color.rgb + vec3(0.1), color.a);\n" +
				"}\n");
	}
}

package com.zaltatro.imagefilter.effect;

/**
 * Darkens the corners, from 0.3 to 0.75 of the distance from the centre.
 */
public class VignetteFilter extends ShaderFilter {

	@Override
	int createProgram() {
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"void main() {\n" +
				"vec4 color = texture2D(u_texture, v_coordinate);\n" +
				"float d = distance(v_coordinate, vec2(0.5));\n" +
				"float percent = smoothstep(0.3, 0.75, d);\n" +
				"gl_FragColor = vec4(mix(color.rgb, vec3(0.0), percent), color.a);\n" +
				"}\n");
	}
}

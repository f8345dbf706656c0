/*
 * One direction of a separable 9-tap Gaussian blur. The fragment shader weights the centre texel
 * and four taps on each side, spaced by u_step along one axis. onSizeChanged sets u_step from the
 * output size, so the spacing follows resizes. A horizontal and a vertical instance run one after
 * the other give the two-dimensional blur.
 */
package com.zaltatro.imagefilter.effect;

import java.util.HashMap;

/**
 * One pass of a 9-tap Gaussian blur, horizontal or vertical; two passes make the full blur.
 */
public class BlurFilter extends ShaderFilter {

	private final boolean horizontal;

	public BlurFilter(boolean horizontal) {
		super();
		this.horizontal = horizontal;
	}

	/**
	 * The second pass shares the first one's program.
	 */
	public BlurFilter(BlurFilter filter, boolean horizontal) {
		super(filter);
		this.horizontal = horizontal;
	}

	@Override
	int createProgram() {
		// The weights sum to about 1 (0.227027 + 2 × 0.386487), so the blur keeps the overall
		// brightness.
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"uniform vec2 u_step;\n" +
				"void main() {\n" +
				"vec4 sum = texture2D(u_texture, v_coordinate) * 0.227027;\n" +
				"sum += texture2D(u_texture, v_coordinate + u_step * 1.0) * 0.194595;\n" +
				"sum += texture2D(u_texture, v_coordinate - u_step * 1.0) * 0.194595;\n" +
				"sum += texture2D(u_texture, v_coordinate + u_step * 2.0) * 0.121622;\n" +
				"sum += texture2D(u_texture, v_coordinate - u_step * 2.0) * 0.121622;\n" +
				"sum += texture2D(u_texture, v_coordinate + u_step * 3.0) * 0.054054;\n" +
				"sum += texture2D(u_texture, v_coordinate - u_step * 3.0) * 0.054054;\n" +
				"sum += texture2D(u_texture, v_coordinate + u_step * 4.0) * 0.016216;\n" +
				"sum += texture2D(u_texture, v_coordinate - u_step * 4.0) * 0.016216;\n" +
				"gl_FragColor = sum;\n" +
				"}\n");
	}

	@Override
	void registerVariables(HashMap<String, ShaderVariable> uniforms) {
		super.registerVariables(uniforms);
		// Registered without a value; onSizeChanged fills it once the size is known.
		uniforms.put("u_step", ShaderVariable.floatUniform());
	}

	@Override
	protected void onSizeChanged(boolean size, int width, int height) {
		super.onSizeChanged(size, width, height);
		ShaderVariable.FloatUniform step = getVariable("u_step");
		// Guards against a missing variable and division by zero; example: width 1080 gives a
		// horizontal step of 2/1080 ≈ 0.00185 in texture space.
		if (step != null && width > 0 && height > 0) {
			// Two texels per tap spread the nine taps over a wider radius.
			step.setValue(horizontal ? new float[]{2f / width, 0f} : new float[]{0f, 2f / height});
		}
	}
}

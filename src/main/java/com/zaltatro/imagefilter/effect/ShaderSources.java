/*
 * GLSL source strings, built with String.format so the attribute and uniform names match the keys
 * ShaderFilter registers.
 */
package com.zaltatro.imagefilter.effect;

public final class ShaderSources {
	
	/**
	 * Transforms a_position by u_matrix and passes a_coordinate through to the fragment stage.
	 */
	public static final String vertexShader = String.format("attribute vec4 %s;", "a_position")
			+ String.format("attribute vec2 %s;", "a_coordinate")
			+ String.format("uniform mat4 %s;", "u_matrix")
			// varying
			+ "varying vec2 v_coordinate;"
			// main
			+ "void main(){"
			// gl_Position
			+ String.format("gl_Position = %s * %s;", "u_matrix", "a_position")
			// v_coordinate
			+ String.format("v_coordinate = %s;", "a_coordinate")
			// ~main()
			+ "}";
	
	/**
	 * Each texel is multiplied by u_model_color, which ShaderFilter sets to (1,1,1,1), so by
	 * default the sample passes through unchanged.
	 */
	public static final String fragmentShader = "precision highp float;"
			// varying
			+ "varying vec2 v_coordinate;"
			// texture
			+ String.format("uniform sampler2D %s;", "u_texture")
			+ String.format("uniform vec4 %s;", "u_model_color")
			// main
			+ "void main(){"
			// gl_FragColor
			+ String.format("gl_FragColor = texture2D( %s, v_coordinate ) * %s;", "u_texture",
					"u_model_color")
			// ~main()
			+ "}";
	
	/**
	 * Samples an external OES texture; the extension directive ends in a newline because GLSL
	 * preprocessor lines end at a line break, while the rest stays on one line.
	 */
	public static final String oesFragmentShader = "#extension GL_OES_EGL_image_external : require\n"
			// precision
			+ "precision highp float;"
			// varying
			+ "varying vec2 v_coordinate;"
			// texture
			+ String.format("uniform samplerExternalOES %s;", "u_texture")
			+ String.format("uniform vec4 %s;", "u_model_color")
			// main
			+ "void main(){"
			+ String.format("vec4 c = texture2D( %s, v_coordinate );", "u_texture")
			// gl_FragColor
			+ String.format("gl_FragColor = texture2D( %s, v_coordinate ) * %s;", "u_texture",
					"u_model_color")
			// ~main()
			+ "}";
	
	/**
	 * Replaces RGB with the Rec. 601 luma weighting and keeps alpha: pure red (1,0,0) becomes gray
	 * 0.299.
	 */
	public static final String grayscaleShader = "#extension GL_OES_EGL_image_external : require\n"
			// precision
			+ "precision highp float;"
			// varying
			+ "varying vec2 v_coordinate;"
			// texture
			+ String.format("uniform samplerExternalOES %s;", "u_texture")
			+ String.format("uniform vec4 %s;", "u_model_color")
			// main
			+ "void main(){"
			+ String.format("vec4 color = texture2D( %s, v_coordinate );", "u_texture")
			+ "color.rgb = vec3(0.114*color.b+ 0.299*color.r+ 0.587*color.g);"
			// gl_FragColor
			+ "gl_FragColor = color;}";
	
}

/*
 * Replaces each colour by looking it up in the tile image. Blue picks two neighbouring tiles out
 * of 64, and red and green pick a point inside each tile. The two samples are mixed by blue's
 * fractional part, and alpha is kept. setBitmap creates or refills the lookup texture on the GL
 * thread, drawTexture binds it to unit 1 before each draw, and onDestroy deletes it; -1 means
 * there is none.
 */
package com.zaltatro.imagefilter.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.HashMap;

/**
 * Colour grading through a 512x512 lookup image (an 8x8 grid of 64x64 colour tiles), bound on
 * texture unit 1 beside the input on unit 0.
 */
public class LookupTextureFilter extends ShaderFilter {

	private int lookupTexture = -1;

	@Override
	int createProgram() {
		// Example: blue 0.5 gives 31.5, so tile 31 (row 3, column 7) and tile 32 (row 4, column 0)
		// are mixed half and half. The 0.5/512 offset and the 0.125 - 1/512 span keep samples on
		// texel centres inside a tile, so linear filtering does not pull in a neighbouring tile.
		return GlUtils.loadProgram(ShaderSources.vertexShader, "precision mediump float;\n" +
				"varying vec2 v_coordinate;\n" +
				"uniform sampler2D u_texture;\n" +
				"uniform sampler2D u_lookup;\n" +
				"void main() {\n" +
				"vec4 color = texture2D(u_texture, v_coordinate);\n" +
				"float blue = color.b * 63.0;\n" +
				"vec2 quad1; quad1.y = floor(floor(blue) / 8.0); quad1.x = floor(blue) - quad1.y * 8.0;\n" +
				"vec2 quad2; quad2.y = floor(ceil(blue) / 8.0); quad2.x = ceil(blue) - quad2.y * 8.0;\n" +
				"vec2 pos1 = (quad1 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.rg);\n" +
				"vec2 pos2 = (quad2 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.rg);\n" +
				"vec4 new1 = texture2D(u_lookup, pos1);\n" +
				"vec4 new2 = texture2D(u_lookup, pos2);\n" +
				"gl_FragColor = vec4(mix(new1, new2, fract(blue)).rgb, color.a);\n" +
				"}\n");
	}

	@Override
	void registerVariables(HashMap<String, ShaderVariable> uniforms) {
		super.registerVariables(uniforms);
		ShaderVariable.IntUniform lookup = ShaderVariable.intUniform();
		// The sampler reads texture unit 1, matching the GL_TEXTURE1 that drawTexture activates.
		lookup.setValue(new int[]{1});
		uniforms.put("u_lookup", lookup);
	}

	/**
	 * The lookup image; uploaded on the GL thread.
	 */
	@Override
	public void setBitmap(final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				// Passing the current name refills the existing texture on later calls; recycle is
				// false, so the bitmap stays with the caller.
				lookupTexture = GlUtils.loadTexture(bitmap, lookupTexture, false);
			}
		});
	}

	@Override
	void drawTexture() {
		if (lookupTexture != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
		}
		super.drawTexture();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting to -1 keeps drawTexture from binding a deleted name and makes a later
		// setBitmap create a fresh texture.
		if (lookupTexture != -1) {
			GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
			lookupTexture = -1;
		}
	}
}

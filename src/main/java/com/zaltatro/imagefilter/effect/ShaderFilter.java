/*
 * A single-pass GL filter: it draws its texture as a quad with a shader program, driven by named
 * shader variables that the constructor registers and binds. onInit compiles the program if needed
 * and looks up each variable's location; draw binds the program, runs the variables and draws into
 * the viewport. Texture uploads are posted and only take effect when runPending is called.
 */
package com.zaltatro.imagefilter.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.widget.ImageView;

import com.zaltatro.imagefilter.BaseFilter;

import java.util.HashMap;
import java.util.Map;

public class ShaderFilter extends BaseFilter {

	private int textureId = -1;
	private int textureUnit;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	private int imageWidth, imageHeight;

	/**
	 * Held in a one-element array so a filter built with the copy constructor shares it: whichever
	 * initializes first creates the program and the other reuses it.
	 */
	private final int[] programId;
	private final HashMap<String, ShaderVariable> uniforms = new HashMap<String, ShaderVariable>();

	private ShapeRenderer shapeRenderer;


	public ShaderFilter() {
		programId = new int[1];
		registerVariables(uniforms);
		bindAttributes();
	}

	ShaderFilter(ShaderFilter shaderFilter) {
		// shares the program of the source filter
		programId = shaderFilter.programId;
		for (Map.Entry<String, ShaderVariable> entry : shaderFilter.uniforms.entrySet()) {
			// Each variable is copied so the two filters can hold separate values; a null copy
			// leaves that name out.
			ShaderVariable var = entry.getValue().copy();
			if (var != null) {
				uniforms.put(entry.getKey(), var);
			}
		}
		shapeRenderer = new ShapeRenderer((ShaderVariable.MatrixUniform) uniforms.get("u_matrix"));
	}

	void bindAttributes() {
		((ShaderVariable.FloatAttribute) uniforms.get("a_coordinate")).setValue(GlUtils.textureBuffer);
		((ShaderVariable.FloatAttribute) uniforms.get("a_position")).setValue(GlUtils.vertexBuffer);
		shapeRenderer = new ShapeRenderer((ShaderVariable.MatrixUniform) uniforms.get("u_matrix"));

		((ShaderVariable.FloatUniform) uniforms.get("u_model_color")).setValue(new float[]{1, 1, 1, 1});
	}

	/**
	 * The keys must match the names in the shader sources, because onInit looks locations up by
	 * these strings.
	 */
	void registerVariables(HashMap<String, ShaderVariable> uniforms) {
		uniforms.put("a_coordinate", ShaderVariable.floatAttribute(2));
		uniforms.put("a_position", ShaderVariable.floatAttribute(2));
		uniforms.put("u_matrix", ShaderVariable.matrixUniform());
		uniforms.put("u_model_color", ShaderVariable.floatUniform());
		uniforms.put("u_texture", ShaderVariable.intUniform());
	}

	int createProgram() {
		return GlUtils.loadProgram(ShaderSources.vertexShader, ShaderSources.fragmentShader);
	}

	@Override
	protected void onInit() {
		// Zero means no program yet; a non-positive result skips the location lookup, and draw
		// then does nothing.
		if (programId[0] == 0) {
			programId[0] = createProgram();
		}
		if (programId[0] > 0) {
			for (Map.Entry<String, ShaderVariable> entry : uniforms.entrySet()) {
				entry.getValue().lookupLocation(programId[0], entry.getKey());
			}
		}
	}

	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}

	public void setTexture(final int unit, final Bitmap texture, final boolean recycle) {
		post(new Runnable() {

			@Override
			public void run() {
				imageWidth = texture.getWidth();
				imageHeight = texture.getHeight();
				// Frees the previous texture before loading the new one so repeated calls do not
				// leak textures.
				if (textureId != -1) {
					GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
				}
				textureId = GlUtils.loadTexture(texture, -1, recycle);

				textureUnit = unit;
				((ShaderVariable.IntUniform) uniforms.get("u_texture")).setValue(new int[]{unit});
			}

		});
	}

	public void setBitmap(Bitmap bitmap) {
		setTexture(0, bitmap, false);
	}

	@Override
	protected void onDestroy() {
		if (programId[0] > 0) {
			GLES20.glDeleteProgram(programId[0]);
			GlUtils.checkGlError("glDeleteProgram");
			programId[0] = 0;
		}
	}

	void drawTexture() {
		if (textureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
			GlUtils.checkGlError("glActiveTexture");
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glViewport(getViewX(), getViewY(), getViewWidth(), getViewHeight());
			// Four vertices as a triangle strip form the quad, drawn into the viewport set through
			// BaseFilter.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		}
	}

	@Override
	protected void onSizeChanged(boolean size, int width, int height) {
		super.onSizeChanged(size, width, height);
		if (size) {
			applyScaleType();
		}
	}
	void applyScaleType() {
		// Skipped until the image size is known; it is recorded when a texture is set.
		if (imageWidth != 0 && imageHeight != 0) {
			shapeRenderer.applyTransforms(new ShapeRenderer.Transform() {
				@Override
				public void apply(ShapeRenderer.MatrixLookup ml) {
					GlUtils.applyScaleType(ml
							.getMatrix("scaleType"), scaleType, imageWidth,
							imageHeight, getViewWidth(), getViewHeight());
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public final <M extends ShaderVariable> M getVariable(String name) {
		return (M) uniforms.get(name);
	}

	public void draw() {
		if (programId[0] > 0) {
			GLES20.glUseProgram(programId[0]);
			GlUtils.checkGlError("glUseProgram");
			for (ShaderVariable var : uniforms.values()) {
				// Variables run only after the program is bound, and the draw call follows them.
				var.run();
			}
			drawTexture();
		}
	}

	public void resetPosition() {
		((ShaderVariable.FloatAttribute) uniforms.get("a_position")).setValue(GlUtils.defaultVertexBuffer);
	}

}

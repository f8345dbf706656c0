/*
 * Draws a TexturedQuad under a temporary transform, built either from the sprite's animated values
 * or from a scale given by the caller with fixed or animated alpha. Each draw pushes the shared
 * matrix, applies its transform, draws and pops, so later sprites start from the untouched matrix.
 */
package com.zaltatro.sourcemix.preview.sprite;

import com.zaltatro.sourcemix.preview.player.MatrixHelper;
import com.zaltatro.sourcemix.preview.scene.GLBaseScene;

public class PageRenderer extends TexturedQuad {
	private static final String TAG = PageRenderer.class.getSimpleName();

	public PageRenderer(float w, float h, float tw, float th, MatrixHelper matrix) {
		super(w, h, tw, th, matrix);
	}

	public PageRenderer(GLBaseScene s, float w, float h, float tw, float th, MatrixHelper matrix) {
		super(s, w, h, tw, th, matrix);
	}

	@Override
	public void update(int texId, long time) {
		// The sprite's fields are read here before super.update advances the tween, so the
		// transform uses the previous step's values. Scale is uniform by scaleX, the offsets are
		// rotation angles about X and Y, and rotation and scaleY give the X and Y translation.
		matrix.pushMatrix();
		matrix.scale(getScaleX(), getScaleX(), getScaleX());
		matrix.rotate(getOffsetX(), 1.0f, 0.0f, 0.0f);
		matrix.rotate(getOffsetY(), 0.0f, 1.0f, 0.0f);
		matrix.translate(getRotation(), getScaleY(), 0.0f);
		this.setShaderAlpha(getAlpha());
		super.update(texId, time);
		matrix.popMatrix();
	}

	public void drawScaled(int texId, long time, float sc) {
		matrix.pushMatrix();
		matrix.scale(sc, sc, 1.0f);
		matrix.rotate(getOffsetX(), 1.0f, 0.0f, 0.0f);
		matrix.rotate(getOffsetY(), 0.0f, 1.0f, 0.0f);
		matrix.translate(getRotation(), getScaleY(), 0.0f);
		this.setShaderAlpha(getAlpha());
		super.update(texId, time);
		matrix.popMatrix();
	}

	public void drawHidden(int texId, long time, float sc) {
		matrix.pushMatrix();
		// The shader alpha stays in the field after this call, so the next draw that does not set
		// it also uses 0.
		this.setShaderAlpha(0.0f);
		matrix.scale(sc, sc, 1.0f);
		super.update(texId, time);
		matrix.popMatrix();
	}

	public void drawVisible(int texId, long time, float sc) {
		matrix.pushMatrix();
		this.setShaderAlpha(1.0f);
		matrix.scale(sc, sc, 1.0f);
		super.update(texId, time);
		matrix.popMatrix();
	}
}

/*
 * Holds a sprite's display values (alpha, scale, offset, rotation) and drives them from a single
 * Tween, forwarding the tween's start, progress and end events to a caller's TransitionListener.
 * animateTo and animateRange replace any current tween and request a redraw. update then advances
 * the tween each frame, requests another redraw while a tween exists, and copies the tween's
 * channel values into the sprite's fields.
 */
package com.zaltatro.sourcemix.preview.sprite;

import com.zaltatro.sourcemix.preview.anim.Tween;
import com.zaltatro.sourcemix.preview.scene.GLBaseScene;

public class AnimatedSprite implements Tween.TweenListener {
	private static final String tag = AnimatedSprite.class.getSimpleName();
	public interface TransitionListener {
		public void onStart();

		public void onProgress(float percent);

		public void onEnd();
	}

	private TransitionListener listener = null;
	private Tween tween = null;
	private float scaleX = 1.0f;
	private float alpha = 1.0f;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private float rotation = 0.0f;
	private float scaleY = 0.0f;
	private GLBaseScene scene = null;

	public AnimatedSprite(GLBaseScene scene) {
		this.scene = scene;
	}

	@Override
	public void onStart() {
		if (this.listener != null) {
			this.listener.onStart();
		}
	}

	@Override
	public void onProgress(float percent) {
		if (this.listener != null)
			this.listener.onProgress(percent);
	}

	/**
	 * Clearing the tween stops later update calls from advancing it or requesting redraws, so
	 * redraw requests from this sprite end with the transition.
	 */
	@Override
	public void onEnd() {
		if (this.tween != null) {
			this.tween = null;
		}

		if (this.listener != null) {
			this.listener.onEnd();
		}
	}

	/**
	 * Animates the sprite's alpha from start to end over duration milliseconds through the tween's
	 * X channel, which update copies into alpha.
	 */
	public void animateTo(float start, float end, int duration,
			TransitionListener listener) {
		if (this.tween != null) {
			this.tween = null;
		}
		this.listener = listener;
		this.tween = new Tween();
		this.tween.setListener(this);
		this.tween.setXRange(start, end);
		this.tween.setDuration(duration);
		this.tween.restart();
		if (this.scene != null) {
			this.getScene().requestRedraw();
		}
	}

	/**
	 * Combines the tween's rotation channel, chosen by id as in Tween.setRotationRange, with an
	 * alpha ramp from alphaStart to alphaEnd carried on the X channel.
	 */
	public void animateRange(int id, float rotStart, float rotEnd,
			float alphaStart, float alphaEnd, int duration,
			TransitionListener listener) {
		if (this.tween != null) {
			this.tween = null;
		}
		this.listener = listener;
		this.tween = new Tween();
		this.tween.setListener(this);
		this.tween.setRotationRange(id, rotStart, rotEnd);
		this.tween.setXRange(alphaStart, alphaEnd);
		this.tween.setDuration(duration);
		this.tween.restart();
		if (this.scene != null) {
			this.getScene().requestRedraw();
		}
	}

	public GLBaseScene getScene() {
		return this.scene;
	}

	public void update(int texId, long time) {
		if (this.tween != null) {
			// Requesting a redraw on every frame that has a tween keeps frames coming until the
			// tween ends.
			this.tween.update(time);
			if (this.scene != null) {
				this.getScene().requestRedraw();
			}
		}

		// The null checks repeat because tween.update can end the tween, and onEnd then clears
		// this field.
		if (this.tween != null && this.tween.isPositionSet()) {
			setAlpha(this.tween.getX());
		}

		// Channel mapping continues: the tween's Y value goes to scaleX and its scale pair goes to
		// the offset.
		if (this.tween != null && this.tween.isYSet()) {
			setScaleX(this.tween.getY());
		}

		if (this.tween != null && this.tween.isScaleSet()) {
			setOffset(this.tween.getScaleX(), this.tween.getScaleY());
		}

		// The tween's rotation value goes to rotation, and its alpha value goes to scaleY.
		if (this.tween != null && this.tween.isRotationSet()) {
			float rot = this.tween.getRotation();
			float alpha = this.tween.getAlpha();
			setRotation(rot);
			setScaleY(alpha);
		}
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public void setScaleX(float val) {
		this.scaleX = val;
	}

	public float getAlpha() {
		return this.alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getOffsetX() {
		return this.offsetX;
	}

	public float getOffsetY() {
		return this.offsetY;
	}

	public float getRotation() {
		return this.rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public void setScaleY(float val) {
		this.scaleY = val;
	}

	public void setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
	}
}

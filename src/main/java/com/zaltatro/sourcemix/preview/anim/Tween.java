/*
 * Interpolates a set of values linearly over a fixed duration, driven by frame timestamps passed
 * to update. restart arms the tween, and the first update after it records the start time and
 * reports onStart. Each later update computes the elapsed fraction and writes the enabled
 * channels, and the first frame past the end writes the final values and reports onEnd. Only
 * channels whose flag is set are written, so getters for the other channels return their last
 * stored values.
 */
package com.zaltatro.sourcemix.preview.anim;

public class Tween {
	public interface TweenListener {
		public void onStart();

		public void onProgress(float percent);

		public void onEnd();
	}

	TweenListener listener = null;
	private boolean running = false;
	private int duration = 1000;
	private long startTime = 0;
	private boolean hasPosition = false;
	private float startX = 0.0f;
	private float endX = 0.0f;
	private float x = 0.0f;
	private boolean hasY = false;
	private float startY = 0.0f;
	private float endY = 0.0f;
	private float y = 0.0f;
	private boolean hasScale = false;
	private float startScaleX = 0.0f;
	private float endScaleX = 0.0f;
	private float startScaleY = 0.0f;
	private float endScaleY = 0.0f;
	private float scaleY = 0.0f;
	private float scaleX = 0.0f;
	private boolean hasRotation = false;
	private float startRotation = 0.0f;
	private float endRotation = 0.0f;
	private float rotation = 0.0f;
	private float startAlpha = 0.0f;
	private float endAlpha = 0.0f;
	private float alpha = 0.0f;
	private float alphaSecond = 0.0f;

	public void setListener(TweenListener l) {
		this.listener = l;
	}

	public void setXRange(float start, float end) {
		this.hasPosition = true;
		this.startX = start;
		this.endX = end;
		this.x = start;
	}

	/**
	 * With id 0 the range drives rotation and the alpha range is zeroed; any other id drives alpha
	 * and zeroes rotation. Both cases turn on the rotation flag, which gates both values.
	 */
	public void setRotationRange(int id, float start, float end) {
		this.hasRotation = true;
		if (id == 0) {
			this.startRotation = start;
			this.endRotation = end;
			this.startAlpha = 0.0f;
			this.endAlpha = 0.0f;
		} else {
			this.startAlpha = start;
			this.endAlpha = end;
			this.startRotation = 0.0f;
			this.endRotation = 0.0f;
		}
	}

	public void restart() {
		// -1 marks the start time as not yet known, so the next update takes its own time as the
		// start.
		this.startTime = -1;
		this.running = true;
	}

	public void update(long time) {
		if (this.running == true) {
			// initialize on very first frame
			if (this.startTime == -1) {
				this.startTime = time;
				this.running = true;
				if (listener != null) {
					listener.onStart();
				}
			}

			// Elapsed fraction of the duration: with duration 1000, start 5000 and time 5250,
			// percent is 0.25.
			float percent = (float) (time - this.startTime) / this.duration;

			// A percent of exactly 1.0 is still interpolated without ending. The tween ends on the
			// first frame past the duration and clamps to 1.0 there. The position, y and scale
			// flags are cleared, but the rotation flag stays set.
			if (percent > 1.0f) {
				interpolate(1.0f);
				this.running = false;
				this.hasPosition = false;
				this.hasY = false;
				this.hasScale = false;
				if (listener != null) {
					listener.onEnd();
				}
			} else {
				interpolate(percent);
			}
		}
	}

	private void interpolate(float percent) {
		if (listener != null)
			listener.onProgress(percent);

		// Linear blend: with startX 0 and endX 200, percent 0.25 gives 50.
		if (this.hasPosition)
			this.x = this.startX + (this.endX - this.startX) * percent;

		if (this.hasY)
			this.y = this.startY + (this.endY - this.startY) * percent;

		if (this.hasScale) {
			this.scaleX = this.startScaleX + (this.endScaleX - this.startScaleX)
					* percent;
			this.scaleY = this.startScaleY + (this.endScaleY - this.startScaleY)
					* percent;
		}

		if (this.hasRotation) {
			this.rotation = this.startRotation
					+ (this.endRotation - this.startRotation) * percent;
			this.alpha = this.startAlpha + (this.endAlpha - this.startAlpha)
					* percent;
			// alphaSecond is computed from the same alpha range as alpha, so both hold the same
			// value.
			this.alphaSecond = this.startAlpha
					+ (this.endAlpha - this.startAlpha) * percent;
		}
	}

	public void setDuration(int time) {
		this.duration = time;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public float getRotation() {
		return this.rotation;
	}

	public float getAlpha() {
		return this.alpha;
	}

	public boolean isPositionSet() {
		return this.hasPosition;
	}

	public boolean isYSet() {
		return this.hasY;
	}

	public boolean isScaleSet() {
		return this.hasScale;
	}

	public boolean isRotationSet() {
		return this.hasRotation;
	}
}

/*
 * Wraps a GL surface view that plays a slide sequence of images. It installs a SceneRenderer,
 * renders only when a redraw is requested, and forwards playback, path, filter and listener calls
 * to one SlidePlayer. Frames arrive through onUpdate, which sizes the player on its first call and
 * then has it draw at the given time.
 */
package com.zaltatro.sourcemix.preview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zaltatro.sourcemix.entity.FilterInfo;
import com.zaltatro.sourcemix.preview.player.SlidePlayer;
import com.zaltatro.sourcemix.preview.scene.GLBaseScene;
import com.zaltatro.sourcemix.preview.scene.SceneRenderer;

import java.util.List;

public class GLPhotoScene extends GLBaseScene {
	private SlidePlayer controller = null;
	/**
	 * Stays true until the first onUpdate, so the player is sized once from the measured view size
	 * and not again on later frames.
	 */
	private boolean needsSizing = true;

	public GLPhotoScene(Context context) {
		super(context);
		setupEglContext();
	}

	public GLPhotoScene(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupEglContext();
	}

	public GLPhotoScene(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setupEglContext();
	}

	public void setupEglContext() {
		// setRenderer has to run before setRenderMode, because GLSurfaceView needs a renderer
		// before its render mode can be set. With RENDERMODE_WHEN_DIRTY, nothing is drawn until a
		// redraw is requested.
		setRenderer(new SceneRenderer(this));
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		controller = new SlidePlayer(this);
	}

	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);
	}

	@Override
	public void onUpdate(long time) {
		super.onUpdate(time);

		// size the player once, on the first frame after measuring
		if (this.needsSizing == true) {
			controller.setSize(getMeasuredWidth(), getMeasuredHeight());
			needsSizing = false;
		}
		controller.drawFrame(time);
	}

	public int getScrollType() {
		return controller.getDirection();
	}

	public void setPaths(final List<String> paths) {
		controller.setImagePaths(paths);
	}

	/**
	 * Flips the player's scroll direction; playback is restarted through restart instead.
	 */
	public void reset() {
		controller.toggleDirection();
	}

	/**
	 * A null filter is ignored. Otherwise the filter change and the redraw request run on the GL
	 * thread, where the player draws.
	 */
	public void setFilterInfo(final FilterInfo filterInfo) {
		if (filterInfo != null) {
			runOnGlThread(new Runnable() {

				@Override
				public void run() {
					controller.setFilter(filterInfo);
					requestRedraw();
				}
			});
		}
	}

	public FilterInfo getFilterInfo() {
		return controller.getFilter();
	}

	public int getDuration() {
		return controller.getCycleDuration();
	}

	public void restart() {
		controller.onStart();
	}

	public long getCurrentPosition() {
		return controller.getElapsedTime();
	}

	public void play() {
		controller.resume();
	}

	public void pause() {
		controller.pause();
	}

	public void setOnResetListener(SlidePlayer.PlaybackListener listener) {
		controller.setPlaybackListener(listener);
	}
}

/*
 * Chains shader filters over an input texture using one offscreen framebuffer and two textures
 * that take turns as render target. setFilterInfo swaps the chain when the filter code changes,
 * queuing teardown and, once the group has started, child setup for the next runPending; render
 * then draws each filter from the previous result, and getResultTexture hands out the last one
 * written. The lock guards the filters list between the swap and rendering.
 */
package com.zaltatro.imagefilter.effect;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.zaltatro.imagefilter.FilterGroup;
import com.zaltatro.sourcemix.config.SdkEnvironment;
import com.zaltatro.sourcemix.entity.FilterInfo;
import com.zaltatro.sourcemix.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class EffectPipeline extends FilterGroup {

	private final Object lock = new Object();
	private List<ShaderFilter> filters;
	private int pingPongIndex;
	private int[] textures, framebuffers;
	private int outputTexture = -1; // id of the texture to add filters on
	private FilterInfo filterInfo;


	public EffectPipeline() {
		filters = new LinkedList<ShaderFilter>();
		filterInfo = new FilterInfo();
	}

	@Override
	protected void onInit() {
		super.onInit();
		// Both textures start without storage; onSizeChanged allocates them once a viewport size
		// arrives.
		framebuffers = GlUtils.createFramebuffers(1);
		textures = GlUtils.createTextures(2);


	}

	@Override
	protected void onSizeChanged(boolean size, int width, int height) {
		super.onSizeChanged(size, width, height);
		if (size) {
			for (int texture : textures) {
				// Row size in bytes for 4-byte RGBA pixels: width 1080 gives 4320, divisible by 8,
				// so alignment 8; width 1081 gives 4324, so alignment 4.
				int bpp = width * 32 / 8;
				if (bpp % 8 == 0) {
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 8);
				} else if (bpp % 4 == 0) {
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
				} else if (bpp % 2 == 0) {
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
				} else {
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
				}
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
				// Null data only allocates storage at the new size; previous contents are
				// discarded.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
						width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			}
		}

	}

	/**
	 * 换个滤镜
	 */
	public void setFilterInfo(FilterInfo filterInfo) {
		if (filterInfo == null) {
			return;
		}

		// An equal code makes the call a no-op; otherwise the fields are copied into the
		// pipeline's own FilterInfo rather than keeping the caller's object.
		if (this.filterInfo.mCode.equals(filterInfo.mCode) ) {
			return;
		} else {
			this.filterInfo.mType=filterInfo.mType;
			this.filterInfo.mAssetPath=filterInfo.mAssetPath;
			this.filterInfo.mAdjust=filterInfo.mAdjust;
			this.filterInfo.mCode=filterInfo.mCode;
			this.filterInfo.mName=filterInfo.mName;

		}

		synchronized (lock) {
			if (filters.size() > 0) {
				for (ShaderFilter filter : filters) {
					// Each old filter's onDestroy is queued, not run here.
					removeFilter(filter);
				}
				filters.clear();
			}

		}
		final List<ShaderFilter> newFilters = createFilters(filterInfo);
		if (newFilters != null && newFilters.size() > 0) {
			for (ShaderFilter filter : newFilters) {
				filter.resetPosition();
				addFilter(filter);
			}
			synchronized (lock) {
				filters.addAll(newFilters);
			}
		}
	}

	/**
	 * 创建一个或者多个滤镜，具体根据FilterType
	 */
	private List<ShaderFilter> createFilters(FilterInfo filterInfo) {
		LinkedList<ShaderFilter> result = new LinkedList<ShaderFilter>();
		switch (filterInfo.mType) {
		// Types 11 and 56 put a passthrough pass before the effect; type 53 is two blur passes,
		// the second built from the first with the opposite flag.
		case 11:
		{
			result.add(new PassthroughFilter());
			result.add(new SepiaFilter());
		}
		break;
		case 56:
		{
			result.add(new PassthroughFilter());
			result.add(new GrayscaleFilter());
		}
		break;
		case 53:
		{
			BlurFilter filter = new BlurFilter(true);
			result.add(filter);
			result.add(new BlurFilter(filter, false));
		}
		break;
		default:
		{
			// Anything else is a single filter, and an unknown type gives an empty list, leaving
			// the chain empty.
			ShaderFilter filter = createFilter(filterInfo);
			if (filter != null) {
				result.add(filter);
			}
		}
		}
		return result;
	}

	private ShaderFilter createFilter(FilterInfo filterInfo) {
		ShaderFilter filter = null;
		switch (filterInfo.mType) {
		case 8:
			filter = new PassthroughFilter();
			return filter;
		case 2:
			filter = new ContrastFilter();
			break;
		case 3:
			filter = new SaturationFilter();
			break;
		case 4:
			filter = new BrightnessFilter();
			break;
		case 9:
			filter = new ExposureFilter();
			break;
		case 19: 
			filter = new HueFilter();
			break;
		case 65: 
			filter = new EdgeFilter();
			break;
		case 54:
			filter = new SharpenFilter();
			break;
		case 67:
			filter = new VignetteFilter();
			break;
		case 23:
			filter = new InvertFilter();
			break;
		case 30: 
		{
			LookupTextureFilter f = new LookupTextureFilter();
			InputStream is = null;
			try {
				is = SdkEnvironment.getApplication().getAssets().open(filterInfo.mAssetPath);
				f.setBitmap(BitmapFactory.decodeStream(is));
				filter = f;
			} catch (IOException e) {
				e.printStackTrace();
				filter = null;
			}finally{
				IoUtils.closeQuietly(is);
			}
		}
		break;
		case 57: 
			filter = new FadeFilter();
			break;
		case 1:
			filter = new LutFilter();
			((LutFilter)filter).setAssetPath(filterInfo.mAssetPath);
			break;

		}
		return filter;
	}

	@Override
	protected void onDestroy() {
		// Children are destroyed first; fields are nulled or zeroed so a second call deletes
		// nothing twice.
		super.onDestroy();
		if (framebuffers != null) {
			GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
			framebuffers = null;
		}
		if (textures != null) {
			GLES20.glDeleteTextures(textures.length, textures, 0);
			textures = null;
		}

		if (outputTexture != 0) {
			int[] tex = new int[1];
			tex[0] = outputTexture;
			GLES20.glDeleteTextures(1, tex, 0);
			outputTexture = 0;
		}
	}

	public final void render() {
		if (framebuffers == null || outputTexture == 0) {
			return;
		}
		// Type 0 means no effect: nothing is drawn and getResultTexture returns the input texture.
		if (filterInfo.mType == 0){
			return;
		}
		int previousTexture = outputTexture;
		synchronized (lock) {
			// bind the offscreen framebuffer
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
			for (ShaderFilter shaderFilter : filters) {
				// switch texture. Be aware that beginning texture is a texture. We don't
				// write back to it.
				pingPongIndex = (pingPongIndex + 1) % 2;
				GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
						GLES20.GL_TEXTURE_2D, textures[pingPongIndex], 0);
				GLES20.glClearColor(0, 0, 0, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				shaderFilter.setTextureId(previousTexture);
				shaderFilter.draw();
				previousTexture = textures[pingPongIndex];
			}
			// restore
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

	}

	public void setOutputTexture(int texture) {
		this.outputTexture = texture;
	}

	/**
	 * 返回滤镜处理过的结果Texture
	 */
	public int getResultTexture() {
		if (filterInfo.mType == 0) {
			return outputTexture;
		}
		return textures[pingPongIndex];
	}

	public int getOutputTexture() {
		return outputTexture;
	}

	public FilterInfo getFilterInfo() {
		return filterInfo;
	}

}

package com.zaltatro.imagefilter.effect;

import android.graphics.BitmapFactory;

import com.zaltatro.sourcemix.config.SdkEnvironment;
import com.zaltatro.sourcemix.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A lookup filter whose lookup image is an asset of the app.
 */
public class LutFilter extends LookupTextureFilter {

	public void setAssetPath(String assetPath) {
		InputStream is = null;
		try {
			is = SdkEnvironment.getApplication().getAssets().open(assetPath);
			setBitmap(BitmapFactory.decodeStream(is));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(is);
		}
	}
}

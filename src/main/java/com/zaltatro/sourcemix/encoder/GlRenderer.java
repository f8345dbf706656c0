package com.zaltatro.sourcemix.encoder;

import com.zaltatro.sourcemix.core.OesTextureRenderer;

/**
 * The decoder-frame renderer of a clip being encoded.
 */
public class GlRenderer extends OesTextureRenderer {

    public int drawTexture(int oesTexture) {
        return draw(oesTexture);
    }
}

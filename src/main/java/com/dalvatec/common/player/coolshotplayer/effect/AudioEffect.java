package com.dalvatec.common.player.coolshotplayer.effect;

import com.dalvatec.common.player.coolshotplayer.PlayController;

/**
 * Base for effects backed by native state. mNativeContext holds a native handle that native_setup
 * fills in.
 */
public abstract class AudioEffect {

    @SuppressWarnings("unused")
    private long mNativeContext = 0;


    public AudioEffect() {
        mNativeContext = 0;
    }

    /**
     * Enable or disable the effect.
     *
     * @param enabled true to enable, false to disable.
     */
    private native int native_setEnabled(boolean enabled);

    /**
     * Initializes the native effect resources.
     * @param controller the player the effect belongs to.
     */
    protected native void native_setup(PlayController controller, int sampleRate);

    /**
     * Sizes are passed alongside the byte arrays so native code knows how many bytes of each to
     * read or write.
     */
    private final native int native_setParameter(int psize,
            byte[] param, int vsize, byte[] value);

    private final native int native_getParameter(int psize,
            byte[] param, int vsize, byte[] value);

}

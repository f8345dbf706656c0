/*
 * Reverb effect that applies the default preset on construction. It can also switch presets or
 * send a fixed batch of settings in one call.
 */
package com.zaltatro.common.player.kugouplayer.effect;

public class EnvironmentalReverb extends AudioEffect {
    public static final int PRESET_DEFAULT = 0;
    public static final int PRESET_NATURAL = 1;
    public static final int PRESET_FRESH = 2;
    public static final int PRESET_CHIPPER = 3;
    public static final int PRESET_JAZZILY = 4;
    public static final int PRESET_FUNNYSOUND = 5;
    private static final int PARAM_REVERB_PRESET_ID = 0;
    private static final int PARAM_HARMONIC_ID = 1;

    public EnvironmentalReverb() {
        super(AudioEffect.EFFECT_ENVIRONMENTALREVERB);
        // Runs after the superclass constructor has already set up the native effect. The result
        // is ignored.
        this.reverbPreset(PRESET_DEFAULT);
    }

    /**
     * 设置音效预制值
     *
     * @param preset
     */
    public void reverbPreset(int preset) {
        setParameter(PARAM_REVERB_PRESET_ID, preset);
    }

    public int setArticulation() {
        int[] reverbParam = new int[5];
        int[] reverbParamValue = new int[5];
        reverbParam[0] = 1;
        reverbParamValue[0] = 4;
        reverbParam[1] = 0;
        reverbParamValue[1] = 100;
        reverbParam[2] = 2;
        reverbParamValue[2] = 7;
        reverbParam[3] = 4;
        reverbParamValue[3] = 5;
        reverbParam[4] = 6;
        reverbParamValue[4] = 1;
        // Entries at the same index of the two arrays form one id/value pair. The five pairs are
        // sent as one 20-byte id block and one 20-byte value block.
        return setParameter(reverbParam, reverbParamValue);
    }

}

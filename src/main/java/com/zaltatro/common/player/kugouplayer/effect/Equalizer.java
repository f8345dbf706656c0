package com.zaltatro.common.player.kugouplayer.effect;

public class Equalizer extends AudioEffect {
    private static final int PARAM_GAIN_AND_FC_ID = 0;

    public Equalizer() {
        super(AudioEffect.EFFECT_EQUALIZER);
    }

    /**
     * Five band gains (dB) followed by their five centre frequencies (Hz).
     */
    public int setGainAndFc(double[] gainAndFc) {
        return setParameter(PARAM_GAIN_AND_FC_ID, gainAndFc);
    }
}

/*
 * Surround and volume effect whose setters scale each float by 100 and truncate it to an int
 * before sending it. The constructor applies three starting values.
 */
package com.zaltatro.common.player.kugouplayer.effect;

public class SurroundAndVolume extends AudioEffect {
    private static final int PARAM_SURROUNDANDVOLUME_PRESET_ID = 0;
    private static final int PARAM_SURROUNDANDVOLUME_GAIN_ID = 1;
    private static final int PARAM_SURROUNDANDVOLUME_RATIO_ID = 2;

    public SurroundAndVolume() {
        super(AudioEffect.EFFECT_SURROUNDANDVOLUME);
        this.setSurroundValue(1f);
        this.setVolumeRatio(2f);
        this.setVolumeMaxGain(8f);
    }

    /**
     * 设置环绕值
     *
     * @param surround
     */
    public void setSurroundValue(float surround) {
        // The cast truncates toward zero, so 1.5f becomes 150 and 0.999f becomes 99. The native
        // result is discarded.
        setParameter(PARAM_SURROUNDANDVOLUME_GAIN_ID, (int) (surround * 100));
    }

    /**
     * 设置音量补长
     *
     * @param ratio
     */
    public void setVolumeRatio(float ratio) {
        setParameter(PARAM_SURROUNDANDVOLUME_RATIO_ID, (int) (ratio * 100));
    }

    /**
     * 设置音量 最大补长
     *
     * @param volumMaxGain
     */
    public void setVolumeMaxGain(float volumMaxGain) {
        setParameter(PARAM_SURROUNDANDVOLUME_PRESET_ID, (int) (volumMaxGain * 100));
    }
}

package com.zaltatro.common.player.kugouplayer.effect;

public class Transposer extends AudioEffect {
    private static final int PARAM_TRANSPOSER_ID = 0;
    private static final int PARAM_RATE_ID = 1;
    private static final int PARAM_TEMPO_ID = 2;

    public Transposer() {
        super(AudioEffect.EFFECT_TRANSPOSER);

    }


    /**
     * 设置音调
     *
     * @param pitch 半音数
     * @return 设置结果
     */
    public int setPitchSemiTones(int pitch) {
        // Sent unscaled, unlike rate and tempo.
        return setParameter(PARAM_TRANSPOSER_ID, pitch);
    }

    /**
     * 设置速率
     *
     * @param rate 速率, 以 100 倍整数传给原生层
     * @return 设置结果
     */
    public int setRate(float rate) {
        // Truncated toward zero, e.g. 1.25 becomes 125 and 0.999 becomes 99.
        return setParameter(PARAM_RATE_ID, (int) (rate * 100));
    }

    /**
     * 设置节拍速度
     * @param tempo 节拍速度, 以 100 倍整数传给原生层
     * @return 设置结果
     */
    public int setTempo(float tempo) {
        return setParameter(PARAM_TEMPO_ID, (int) (tempo * 100));
    }


}

/*
 * An audio effect whose constructor only selects the EFFECT_ELECTRIC type.
 */
package com.zaltatro.common.player.kugouplayer.effect;

public class ElectricEffect extends AudioEffect {

    public ElectricEffect() {
        super(AudioEffect.EFFECT_ELECTRIC);
    }
}

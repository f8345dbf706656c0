/*
 * An audio effect whose constructor only selects the EFFECT_SHIFT type.
 */
package com.zaltatro.common.player.kugouplayer.effect;

public class ShiftEffect extends AudioEffect {

    public ShiftEffect() {
        super(AudioEffect.EFFECT_SHIFT);
    }
}

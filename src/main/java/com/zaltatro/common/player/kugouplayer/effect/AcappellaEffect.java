/*
 * An audio effect whose constructor only selects the EFFECT_ACAPPELLA type.
 */
package com.zaltatro.common.player.kugouplayer.effect;

public class AcappellaEffect extends AudioEffect {

    public AcappellaEffect() {
        super(AudioEffect.EFFECT_ACAPPELLA);
    }
}

/*
 * Three int constants, 1 to 3, that identify content slots.
 */
package com.zaltatro.android.ringtone.model;

public class Slot {
    public final static int SLOT_BEST_HOT = 1;
    public final static int SLOT_PACK_RING = 2;
    public final static int SLOT_RBT_RANKING = 3;
}

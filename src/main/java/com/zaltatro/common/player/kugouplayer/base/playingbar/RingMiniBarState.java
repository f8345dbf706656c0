/*
 * Integer codes for the closed, hidden and opened states of a mini bar.
 */
package com.zaltatro.common.player.kugouplayer.base.playingbar;

public class RingMiniBarState {
    public static final int STATUS_CLOSED = 1;
    public static final int STATUS_HIDDEN = 2;
    public static final int STATUS_OPENED = 3;
}

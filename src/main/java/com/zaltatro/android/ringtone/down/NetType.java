/*
 * Kinds of network connection, with UNKNOWN as the fallback.
 */
package com.zaltatro.android.ringtone.down;

public enum NetType
{
    WIFI,
    G4,
    G3,
    G2,
    UNKNOWN;
}

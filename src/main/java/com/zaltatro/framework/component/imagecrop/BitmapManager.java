/*
 * Holds a static instance field and a two-value State enum, CANCEL or ALLOW.
 */
package com.zaltatro.framework.component.imagecrop;

public class BitmapManager {
    private static BitmapManager instance = null;
    private enum State {
        CANCEL, ALLOW
    }
}

/*
 * Empty class; LockScreenController keeps an instance of it in a weak reference.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

public class LockScreenHost {
}

/*
 * Switches read by WallpaperRotator's task: enabled, forceRotate and order.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

public class WallpaperConfig {
    public boolean enabled;
    public boolean forceRotate;

    // 0 - 顺序, 其他 - 随机
    public int order;
}

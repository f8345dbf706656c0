/*
 * Plain holder for lock screen settings: first-run flags, wallpaper path, audio, lock screen and
 * slogan switches, and the unlock mode.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

public class LockScreenInfo {
    public boolean firstLoad;
    public boolean firstSettingNotify;
    public String wallpaperPath;
    public boolean openAudio;
    public boolean openLockScreen;
    public boolean openSlogan;
    public int unlockMode;

    @Override
    public String toString() {
        // The labels differ from the field names, for example isFirstLoad and lsWallpaper.
        // wallpaperPath is quoted, so a null prints as 'null'.
        return "LockScreenInfo{" +
                "isFirstLoad=" + firstLoad +
                ", isFirstSettingNotify=" + firstSettingNotify +
                ", lsWallpaper='" + wallpaperPath + '\'' +
                ", isOpenAudio=" + openAudio +
                ", isOpenLockScreen=" + openLockScreen +
                ", isOpenSlogan=" + openSlogan +
                ", unlockMode=" + unlockMode +
                '}';
    }
}

package com.zaltatro.android.ringtone.GlobalPreference;

import com.zaltatro.android.ringtone.GlobalPreference.provider.BasePreferenceStore;
import com.zaltatro.android.ringtone.app.ActionConstants;

public class RingtoneGlobalPreferences extends BasePreferenceStore {
    public static String TAG = RingtoneGlobalPreferences.class.getSimpleName();

    private RingtoneGlobalPreferences(String preferenceName) {
        super(preferenceName);
    }

    private static volatile RingtoneGlobalPreferences instance = null;

    /**
     * Lazy singleton with no lock: two threads that both see null can each build an instance, but
     * both wrap the same preference file, so reads and writes still agree.
     */
    public static RingtoneGlobalPreferences getInstance() {
        if (instance == null) {
            instance = new RingtoneGlobalPreferences("com.zaltatro.android.movecall.global.preferences");
        }
        return instance;
    }

    /**
     * Defaults to true, so a key that was never written counts as a first run until
     * setFirstRun(false) is stored.
     */
    public boolean isFirstRun() {
        return this.getBoolean(ActionConstants.continuityPlayerTrued, true);
    }

    public void setFirstRun(boolean z) {
        this.putBoolean(ActionConstants.continuityPlayerTrued, z);
    }

    /**
     * Returns -1 when no sort type has been saved yet.
     */
    public int getSortType() {
        return this.getInt(ActionConstants.continuityPlayId, -1);
    }

    public void setSortType(int sortType) {
        this.putInt(ActionConstants.continuityPlayId, sortType);
    }

    public void setPlayMode(int playMode) {
        this.putInt(ActionConstants.foreProcessId, playMode);
    }

    public void setRingType(int ringType) {
        this.putInt(ActionConstants.vshowProcessId, ringType);
    }

    public int getRingType() {
        return this.getInt(ActionConstants.vshowProcessId, -1);
    }

    public int getPlayMode() {
        return this.getInt(ActionConstants.foreProcessId, -1);
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public int getRingCount() {
        return this.getInt(ActionConstants.userKey, 0);
    }

    public void setRingCount(int count) {
        this.putInt(ActionConstants.userKey, count);
    }

    /**
     * Writes the value that getRingPath reads back; both use the same key.
     */
    public void buildKey(String buildKey) {
        this.putString(ActionConstants.userId, buildKey);
    }

    public String getRingPath() {
        return this.getString(ActionConstants.userId, "");
    }

    public void setRingName(String ringName) {
        this.putString(ActionConstants.sessionId, ringName);
    }

    public String getRingName() {
        return this.getString(ActionConstants.sessionId, "");
    }

    public boolean isAutoSet() {
        return this.getBoolean(ActionConstants.autoLoginFlag, false);
    }

    public void setAutoSet(boolean autoSet) {
        this.putBoolean(ActionConstants.autoLoginFlag, autoSet);
    }

    public void setRingUrl(String url) {
        this.putString(ActionConstants.kugouId, url);
    }

    public String getRingUrl() {
        return this.getString(ActionConstants.kugouId, "");
    }

    public void setRingId(int ringId) {
        this.putInt(ActionConstants.oauthType, ringId);
    }

    public int getRingId() {
        return this.getInt(ActionConstants.oauthType, -1);
    }

    public void setNotifyEnabled(boolean enabled) {
        this.putBoolean(ActionConstants.outCallSetAll, enabled);
    }

    public void setRingVolume(int value) {
        this.putInt(ActionConstants.videoPersonRecommend, value);
    }

    /**
     * Defaults to 1, unlike the other int settings, which default to -1.
     */
    public int getRingVolume() {
        return this.getInt(ActionConstants.videoPersonRecommend, 1);
    }

    public boolean isLockScreen() {
        return this.getBoolean(ActionConstants.servOpenUi, false);
    }

    public void setLockScreen(boolean lockScreen) {
        this.putBoolean(ActionConstants.servOpenUi, lockScreen);
    }
}

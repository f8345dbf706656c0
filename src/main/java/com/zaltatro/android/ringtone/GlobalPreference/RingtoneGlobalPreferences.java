/*
 * Gives the app one shared store for playback, process-id, login and display settings, all kept in
 * the single preference file named when the instance is built. Each getter passes its own default
 * down to BasePreferenceStore, which answers from the per-process cache or, on a miss, from the
 * content provider. Each setter updates that cache and writes through the provider. The instance
 * is created lazily on the first getInstance call and reused after that.
 */
package com.zaltatro.android.ringtone.GlobalPreference;

import com.zaltatro.android.ringtone.GlobalPreference.provider.BasePreferenceStore;
import com.zaltatro.android.ringtone.app.ActionConstants;

public class RingtoneGlobalPreferences extends BasePreferenceStore {
    public static String TAG = RingtoneGlobalPreferences.class.getSimpleName();

    private RingtoneGlobalPreferences(String preferenceName) {
        super(preferenceName);
    }

    /**
     * Holds the one shared instance; volatile so a reference written by one thread is seen by
     * threads that read it afterwards.
     */
    private static volatile RingtoneGlobalPreferences instance = null;

    /**
     * Builds the store on the first call and returns the same object on later calls, so every
     * caller uses one preference name and therefore one cache key prefix.
     */
    public static RingtoneGlobalPreferences getInstance() {
        if (instance == null) {
            instance = new RingtoneGlobalPreferences("com.zaltatro.android.movecall.global.preferences");
        }
        return instance;
    }

    /**
     * Defaults to true, so a key that was never written counts as continuous play switched on until
     * setContinuousPlay(false) is stored.
     */
    public boolean isContinuousPlay() {
        return this.getBoolean(ActionConstants.continuityPlayerTrued, true);
    }

    public void setContinuousPlay(boolean continuousPlay) {
        this.putBoolean(ActionConstants.continuityPlayerTrued, continuousPlay);
    }

    /**
     * Returns -1 when no player process id has been saved yet.
     */
    public int getPlayerProcessId() {
        return this.getInt(ActionConstants.continuityPlayId, -1);
    }

    /**
     * Player, local and service process ids each use their own key, so saving one never overwrites
     * another; the matching getters return -1 until a value is stored.
     */
    public void setPlayerProcessId(int processId) {
        this.putInt(ActionConstants.continuityPlayId, processId);
    }

    public void setLocalProcessId(int processId) {
        this.putInt(ActionConstants.foreProcessId, processId);
    }

    public void setServiceProcessId(int processId) {
        this.putInt(ActionConstants.vshowProcessId, processId);
    }

    public int getServiceProcessId() {
        return this.getInt(ActionConstants.vshowProcessId, -1);
    }

    public int getLocalProcessId() {
        return this.getInt(ActionConstants.foreProcessId, -1);
    }

    /**
     * Returns 0 when no user key has been stored, unlike the process ids, whose unset value is -1.
     */
    public int getUserKey() {
        return this.getInt(ActionConstants.userKey, 0);
    }

    public void setUserKey(int userKey) {
        this.putInt(ActionConstants.userKey, userKey);
    }

    /**
     * Writes the value that getUserId reads back; both use the same key.
     */
    public void setUserId(String userId) {
        this.putString(ActionConstants.userId, userId);
    }

    /**
     * An unset user id or session id comes back as an empty string, because that is the default
     * passed down to the provider lookup.
     */
    public String getUserId() {
        return this.getString(ActionConstants.userId, "");
    }

    public void setSessionId(String sessionId) {
        this.putString(ActionConstants.sessionId, sessionId);
    }

    public String getSessionId() {
        return this.getString(ActionConstants.sessionId, "");
    }

    public boolean isAutoLogin() {
        return this.getBoolean(ActionConstants.autoLoginFlag, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        this.putBoolean(ActionConstants.autoLoginFlag, autoLogin);
    }

    public void setKugouId(String kugouId) {
        this.putString(ActionConstants.kugouId, kugouId);
    }

    public String getKugouId() {
        return this.getString(ActionConstants.kugouId, "");
    }

    public void setOauthType(int oauthType) {
        this.putInt(ActionConstants.oauthType, oauthType);
    }

    /**
     * Returns -1 while no oauth type has been stored.
     */
    public int getOauthType() {
        return this.getInt(ActionConstants.oauthType, -1);
    }

    public void setOutCallSetAll(boolean enabled) {
        this.putBoolean(ActionConstants.outCallSetAll, enabled);
    }

    public void setPersonRecommend(int value) {
        this.putInt(ActionConstants.videoPersonRecommend, value);
    }

    /**
     * Defaults to 1, so this setting reads as 1 until another value is stored.
     */
    public int getPersonRecommend() {
        return this.getInt(ActionConstants.videoPersonRecommend, 1);
    }

    /**
     * Reads false until setServOpenPageShown(true) has been stored.
     */
    public boolean isServOpenPageShown() {
        return this.getBoolean(ActionConstants.servOpenUi, false);
    }

    public void setServOpenPageShown(boolean shown) {
        this.putBoolean(ActionConstants.servOpenUi, shown);
    }
}

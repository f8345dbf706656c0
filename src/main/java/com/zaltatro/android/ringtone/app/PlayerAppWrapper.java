/*
 * Wrapper used in the player process; getPreference returns the one PlayerCacheStub created with
 * this wrapper on every call.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Application;

import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.framework.component.api.IPreference;

/**
 * 功能描述:后台进程的安装
 */
public class PlayerAppWrapper extends BaseAppWrapper {

    private IPreference preference = new PreferenceCache.PlayerCacheStub();

    public PlayerAppWrapper(Application application) {
        super(application);
    }

    @Override
    public IPreference getPreference() {
        return preference;
    }
}

/*
 * Wrapper used in the main process named after the package; getPreference returns the one
 * LocalCacheStub created with this wrapper on every call.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Application;

import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.framework.component.api.IPreference;

/**
 * 功能描述:前台进程的安装
 */
public class LocalAppWrapper extends BaseAppWrapper {

    private IPreference preference = new PreferenceCache.LocalCacheStub();

    public LocalAppWrapper(Application application) {
        super(application);
    }

    @Override
    public IPreference getPreference() {
        return preference;
    }
}

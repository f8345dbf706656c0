/*
 * Wrapper used in the vshow process, which isServiceProcess identifies; getPreference returns the
 * one ServiceCacheStub created with this wrapper on every call.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Application;

import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.framework.component.api.IPreference;

/**
 * 功能描述:服务进程的安装
 */
public class ServiceAppWrapper extends BaseAppWrapper {

    private IPreference preference = new PreferenceCache.ServiceCacheStub();

    public ServiceAppWrapper(Application application) {
        super(application);
    }

    @Override
    public IPreference getPreference() {
        return preference;
    }
}

/*
 * Shared base for the process wrappers; it only keeps the Application passed in and leaves
 * getPreference to subclasses.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Application;

/**
 * 功能描述:APP安装维护的基类
 */
public abstract class BaseAppWrapper implements AppWrapper {

    private Application application;

    public BaseAppWrapper(Application application) {
        this.application = application;
    }
}

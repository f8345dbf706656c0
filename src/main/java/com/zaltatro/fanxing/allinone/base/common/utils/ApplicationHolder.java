/*
 * Static accessor for the process Application used by utilities such as NetworkUtils; the result
 * may be null.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.app.Application;

public class ApplicationHolder {

    private static Application application;

    public static Application getApplication() {
        return application;
    }
}

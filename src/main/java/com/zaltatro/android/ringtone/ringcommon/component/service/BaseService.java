/*
 * Base for services that refuse binding: onBind returns null, so bindService clients receive no
 * interface.
 */
package com.zaltatro.android.ringtone.ringcommon.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service {
    public BaseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Builds an event's report params in one shared map. buildParams adds the device id, the app
 * config values, the sanitized model and OS release, and the creation time. It then calls the
 * subclass's fillParams last, so a subclass key replaces a common one of the same name. The time
 * is taken once, at construction.
 */
package com.zaltatro.apmlib.event;

import android.content.Context;
import android.os.Build;

import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.common.DeviceUtil;
import com.zaltatro.apmlib.common.StringSanitizer;

import java.util.HashMap;

/**
 * An event for EventReporter: common device params plus the ones the subclass fills in.
 */
public abstract class BaseEvent {
    protected final Context context;
    protected final HashMap<String, Object> params = new HashMap<String, Object>();
    private final long time = System.currentTimeMillis();
    private boolean sync;

    public BaseEvent(Context context) {
        // Keeps the application context so the event does not hold a shorter-lived context; a null
        // context stays null.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    protected abstract void fillParams();

    public boolean isSync() {
        return sync;
    }

    public BaseEvent setSync(boolean sync) {
        this.sync = sync;
        return this;
    }

    /**
     * Called when the device id is not readable: the report then goes out without it.
     */
    public void prepare() {
        params.put("imei", "");
    }

    public HashMap<String, Object> buildParams() {
        // The id lookup is skipped when prepare() already set the key or when there is no context.
        if (!params.containsKey("imei") && context != null) {
            params.put("imei", DeviceUtil.getImei(context));
        }
        AppConfig config = AppConfig.getInstance();
        // With no AppConfig instance, appid, ver and channel are left out of the report.
        if (config != null) {
            params.put("appid", String.valueOf(config.getAppId()));
            params.put("ver", String.valueOf(config.getVersionCode()));
            params.put("channel", String.valueOf(config.getChannel()));
        }
        params.put("mod", StringSanitizer.sanitize(Build.MODEL));
        params.put("sys", StringSanitizer.sanitize(Build.VERSION.RELEASE));
        // Milliseconds are cut to whole seconds: 123456789 gives "123456".
        params.put("time", String.valueOf(time / 1000));
        fillParams();
        return params;
    }
}

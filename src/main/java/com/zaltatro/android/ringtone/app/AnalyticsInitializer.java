/*
 * Starts Umeng analytics for the app while holding the Application only through a weak reference.
 * initAnalytics reads the channel name with its suffix, then passes the analytics app key to
 * ChannelUtil.initUmeng. It does nothing once the Application has been collected.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Application;

import com.zaltatro.android.ringtone.ringcommon.helper.ChannelUtil;

import java.lang.ref.WeakReference;

/**
 * 统计初始化
 */
public class AnalyticsInitializer {
    protected WeakReference<Application> appRef;
    private String channelId = "";

    public AnalyticsInitializer(Application application) {
        appRef = new WeakReference<>(application);
    }

    public void initAnalytics() {
        Application application = appRef.get();
        if (application != null) {
            channelId = ChannelUtil.getChannelWithSuffix(application);
            ChannelUtil.initUmeng(application, "YOUR_ANALYTICS_APP_KEY");
        }
    }
}

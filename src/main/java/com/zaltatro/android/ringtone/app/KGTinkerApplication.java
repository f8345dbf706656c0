/*
 * Entry Application that hands start-up to the Tinker loader, which then runs KGRingApplication as
 * the delegate application.
 */
package com.zaltatro.android.ringtone.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class KGTinkerApplication extends TinkerApplication {
    public KGTinkerApplication() {
        super(15,
                "com.zaltatro.android.ringtone.app.KGRingApplication",  //动态加载的Application
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}

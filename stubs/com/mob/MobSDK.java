// Stand-in for the unserved Mob share SDK (com.mob.MobSDK): keeps the context that the share
// platforms use; the app key and secret are only stored, no service is contacted.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;
    private static String sAppKey;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppkey() {
        return sAppKey;
    }
}

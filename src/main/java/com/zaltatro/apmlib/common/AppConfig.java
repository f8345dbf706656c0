/*
 * Abstract configuration supplied by the host app: subclasses provide app identity, caching and
 * device details, and defaults cover the rest. The static init stores the context and the
 * instance, sets the debug flags and then builds the network client. That client reads its domains
 * back through getInstance, so init must be the first call into this layer.
 */
package com.zaltatro.apmlib.common;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

public abstract class AppConfig {
    private static AppConfig instance;
    private static Context appContext;
    private static boolean debugMode;

    public abstract String getAppKey();

    public abstract String getPlatformName(Context context);

    public abstract String getCache(String key);

    public abstract void putCache(String key, String value);

    public long getTimeoutMs() {
        return 60000L;
    }

    /**
     * Reads the cached id first. When it is absent, the method generates a random 64-bit number as
     * lowercase hex (up to 16 characters, with no leading zeros) and passes it through
     * CryptoUtil.digestString. The value is written back to the cache on every call, so later
     * calls return the same id as long as the cache keeps it.
     */
    public String getAndroidId() {
        String androidId = this.getCache("android_id");
        if (TextUtils.isEmpty(androidId)) {
            SecureRandom secureRandom = new SecureRandom();
            androidId = (new BigInteger(64, secureRandom)).toString(16);
            androidId = CryptoUtil.digestString(androidId);
        }

        this.putCache("android_id", androidId);
        return androidId;
    }

    public String getChannelId() {
        return "0";
    }


    public abstract String getChannel();

    public abstract String getDeviceModel();

    public String getSdkVersion() {
        return "0";
    }

    public String getOsVersion() {
        return "0";
    }

    public abstract int getAppId();

    public String getAppVersion() {
        return "0";
    }

    public abstract int getVersionCode();

    public int getBuildType() {
        return 0;
    }

    public abstract String getAppName();

    public int getLogLevel() {
        return 0;
    }

    public String getUserAgent() {
        return "0";
    }

    public boolean isSecure() {
        return true;
    }

    public String getDomainPrimary() {
        return "http://collector-a.example";
    }

    public String getDomainTertiary() {
        return "http://collector-b.example/";
    }

    public int getNetworkCode() {
        return 0;
    }

    public int getPlatformCode() {
        return 0;
    }

    public int[] getExtraIds() {
        return new int[0];
    }

    public Object getExtra(Context context) {
        return null;
    }

    public boolean isTestMode() {
        return false;
    }

    public boolean isReportEnabled() {
        return true;
    }

    public boolean isOfflineMode() {
        return false;
    }

    public String getPathSeparator() {
        return "/";
    }

    public String getProductId() {
        return "0";
    }

    public String getRegionCode() {
        return "00";
    }

    public float getSamplingRate() {
        return 1.0F;
    }

    /**
     * The order matters: instance must be assigned before ApiClient.init, since
     * UrlConfig.loadDomains and the Retrofit base URL both read from getInstance.
     */
    public static void init(Context applicationContext, AppConfig _instance, boolean debugMode) {
        appContext = applicationContext;
        instance = _instance;
        AppConfig.debugMode = debugMode;
        ApmLog.isDebug = debugMode;
        ApiClient.init();
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * True once init has stored a non-null instance.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public int getRetryCount() {
        return 0;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static HashMap<String, Float> newFloatMap() {
        return new HashMap<>();
    }
}

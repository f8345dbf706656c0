package com.zaltatro.sourcemix.draft.content;

import android.content.ContentProvider;
import android.content.Context;

/**
 * Base of the mix engine's providers: keeps the application context, and fits the engine's
 * authority to the app that hosts it.
 */
public abstract class BaseProvider extends ContentProvider {
    private static final String PROVIDER_PART = ".provider";
    protected static Context appContext;

    protected void setupContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The engine's authorities carry the engine's own package prefix; the hosting app's package
     * takes its place, so two apps with the engine do not clash (com.x.provider:record becomes
     * app.package.provider:record).
     */
    protected String resolveAuthority(String authority) {
        int index = authority.indexOf(PROVIDER_PART);
        if (appContext == null || index < 0) {
            return authority;
        }
        return appContext.getPackageName() + authority.substring(index);
    }
}

package com.zaltatro.android.ringtone.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.util.PageNavigator;

public class PermissionPreferenceHelper {

    public interface ResultCallback {
        void onResult(boolean servOpenPageShown);
    }

    /**
     * Clears the serv-open-page flag and opens the service page. After 500 ms it reads the flag back,
     * so the callback sees true only if something set it in that window. Any exception skips the
     * callback entirely.
     */
    public static void initPreferenceThen(final Context context, final ResultCallback callback) {
        try {
            RingtoneGlobalPreferences.getInstance().setServOpenPageShown(false);
            PageNavigator.openServOpenPageTry(context);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(RingtoneGlobalPreferences.getInstance().isServOpenPageShown());
                }
            }, 500);
        } catch (Exception ignore) {
        }
    }
}

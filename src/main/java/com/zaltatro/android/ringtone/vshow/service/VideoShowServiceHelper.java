/*
 * Binds the current process to VideoShowService and keeps the resulting IVShowInterface proxy in
 * static state, so one binding is shared by the whole process. bindToService only sends the bind
 * request. The private connection callback later stores the proxy and marks the helper bound. In
 * the local process only, it also swaps preference callbacks with the service through
 * applyPreferences. unbindFromService clears the flag and the proxy so a later bind starts over.
 */
package com.zaltatro.android.ringtone.vshow.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.vshow.IVShowInterface;

public class VideoShowServiceHelper {
    /**
     * Stays null until onServiceConnected runs. Binding is asynchronous, so a true result from
     * bindToService does not mean this proxy is set yet.
     */
    static IVShowInterface videoShow = null;
    static VideoShowServiceConnection connection = null;
    private static boolean bound = false;

    public static boolean bindToService(Context context) {
        try {
            // Returns early while already bound, so repeated calls do not open a second binding
            // with the same connection.
            if (bound)
                return bound;
            final Intent intent = new Intent(context, VideoShowService.class);
            if (connection == null)
                connection = new VideoShowServiceConnection();
            // Here bound only records whether the system accepted the bind request; the connection
            // callbacks arrive later. Any exception leaves bound false and is logged.
            bound = context.bindService(intent, connection, 1);
        } catch (Exception e) {
            bound = false;
            Logger.logDebugTagged("VideoShowUtil", "bindToService err:" + e.getMessage());
        }
        return bound;
    }

    public static void unbindFromService(Context context) {
        if (connection != null)
            context.unbindService(connection);
        // Clearing the flag lets the next bindToService call bind again.
        bound = false;
        videoShow = null;
    }

    private static class VideoShowServiceConnection implements
            ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className,
                                       final IBinder service) {
            videoShow = (IVShowInterface.VShowStub.asInterface(service));
            bound = true;
            if (MultiProcessApplication.isLocalProcess()) {
                try {
                    applyPreferences(service);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // Dropping the connection object makes the next bindToService create a new one.
            connection = null;
            bound = false;
        }

    }

    private static void applyPreferences(final IBinder binder) throws RemoteException {
        if (videoShow != null) {
            // The service's callback is stored in PreferenceCache first, and then the
            // application's own preference object is passed to the service. Both are remote calls
            // that may throw RemoteException, which onServiceConnected catches and prints.
            PreferenceCache.setRemoteCallback((videoShow.getCallback()));
            Logger.logDebugTagged("VideoShowUtil", "PreferencesHolder.setBackPref");
            videoShow.setCallback(MultiProcessApplication.getApplicationWrapper().getPreference());
            Logger.logDebugTagged("VideoShowUtil", "PreferencesHolder.setPreferenceFore");
        }
    }
}

/*
 * Keeps in-memory string copies of preference values, one map per process role, and spreads each
 * write to other processes through IPreference callbacks. getCached and putCached pick a map by
 * asking MultiProcessApplication which process is running, and the nested stub classes are the
 * receiving side, updating or dropping entries in their own process's map when called. The
 * callbacks start unset and are installed through the setters; until then a write reaches only the
 * local map.
 */
package com.zaltatro.android.ringtone.GlobalPreference.provider;

import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.framework.component.api.IPreference;

import java.util.concurrent.ConcurrentHashMap;

public class PreferenceCache {

    /**
     * getCached and putCached only touch the map matching the current process; the stub classes
     * are the only other code that writes these maps.
     */
    private static ConcurrentHashMap<String, String> serviceCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> playerCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> localCache = new ConcurrentHashMap<>();

    private static IPreference serviceCallback;
    private static IPreference localCallback;
    private static IPreference remoteCallback;

    public static void setLocalCallback(IPreference callback){
        localCallback = callback;
    }

    public static void setServiceCallback(IPreference serviceCallback) {
        PreferenceCache.serviceCallback = serviceCallback;
    }

    public static void setRemoteCallback(IPreference remoteCallback) {
        PreferenceCache.remoteCallback = remoteCallback;
    }

    /**
     * Checks player, then local, then service; a process matching none gets an empty string, and a
     * key absent from the chosen map gives null, both of which callers treat as a miss.
     */
    public static String getCached(String key){
        String result = "";
        if(MultiProcessApplication.isPlayerProcess()){
            result = playerCache.get(key);
        } else if(MultiProcessApplication.isLocalProcess()){
            result = localCache.get(key);
        } else if(MultiProcessApplication.isServiceProcess()){
            result = serviceCache.get(key);
        }
        return result;
    }

    public static void putCached(String key, String value){
        // Null values are skipped, which also keeps them out of ConcurrentHashMap, which rejects
        // null.
        if(value != null){
            // Player and service processes forward to serviceCallback; any other process, not only
            // the local one, writes localCache and forwards to both localCallback and
            // remoteCallback.
            if(MultiProcessApplication.isPlayerProcess()){
                playerCache.put(key, value);
                if(serviceCallback != null) {
                    try {
                        serviceCallback.putString(key, value);
                    } catch (Exception e) {
                    }
                }
            } else if(MultiProcessApplication.isServiceProcess()){
                serviceCache.put(key, value);
                if(serviceCallback != null) {
                    try {
                        serviceCallback.putString(key, value);
                    } catch (Exception e) {
                    }
                }
            } else {
                localCache.put(key, value);
                if (localCallback != null) {
                    // A failing callback is ignored, so the map write still stands and the second
                    // callback is still tried.
                    try {
                        localCallback.putString(key, value);
                    } catch (Exception e) {
                    }
                }
                if (remoteCallback != null) {
                    try {
                        remoteCallback.putString(key, value);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public static final class PlayerCacheStub extends IPreference.PreferenceStub{
        @Override
        public void putString(String key, String value) throws RemoteException {
            playerCache.put(key, value);
        }

        @Override
        public boolean hasKey(String key) throws RemoteException {
            // Removes the key from the player map and returns whether an entry was present, so the
            // next read in this process goes back to the provider.
            return playerCache.remove(key) != null;
        }
    };

    public static final class ServiceCacheStub extends IPreference.PreferenceStub {
        @Override
        public void putString(String key, String value) throws RemoteException {
            serviceCache.put(key, value);
        }

        @Override
        public boolean hasKey(String key) throws RemoteException {
            return serviceCache.remove(key) != null;
        }
    };

    public static final class LocalCacheStub extends IPreference.PreferenceStub {
        @Override
        public void putString(String key, String value) throws RemoteException {
            Log.d("test", "common test, pref, put fore impl : " + key);
            localCache.put(key, value);
        }

        @Override
        public boolean hasKey(String key) throws RemoteException {
            Log.d("test", "common test, pref, remove fore impl : " + key);
            return localCache.remove(key) != null;
        }
    };
}

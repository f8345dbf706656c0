/*
 * Provides typed reads and writes over one named preference file, keeping a string copy of each
 * value in PreferenceCache and asking PreferenceResolver, and through it the content provider,
 * when the cache has nothing usable. Reads store what the provider returned in the cache; writes
 * update the cache first and then write through.
 */
package com.zaltatro.android.ringtone.GlobalPreference.provider;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;

public abstract class BasePreferenceStore {
    protected Context context = KGRingApplication.getContext();
    private String prefName;

    protected BasePreferenceStore(String prefName){
        this.prefName = prefName;
    }

    /**
     * Prefixes the key with the preference file name, e.g. file "p" and key "k" give "p-k", so
     * equal keys in different files never share a cache entry.
     */
    private String buildKey(String key){
        return new StringBuffer(prefName).append("-").append(key).toString();
    }

    public String getString(String key, String defValue){
        String result = PreferenceCache.getCached(buildKey(key));
        // Null and empty cached strings both count as a miss, so an empty stored string is fetched
        // from the provider on every call.
        if(TextUtils.isEmpty(result)){
            result = PreferenceResolver.readString(context, prefName, key, defValue);
            PreferenceCache.putCached(buildKey(key), result);
        }
        return result;
    }

    public int getInt(String key, int defValue){
        String cache = PreferenceCache.getCached(buildKey(key));
        int result = -1;
        // A missing entry (null) or non-numeric text makes parseInt throw, and clearing cache
        // forces the provider read below; a cached "7" returns 7 with no provider call.
        try {
            result = Integer.parseInt(cache);
        } catch (Exception e){
            cache = "";
            result = defValue;
        }
        if(TextUtils.isEmpty(cache)){
            result = PreferenceResolver.readInt(context, prefName, key, defValue);
            PreferenceCache.putCached(buildKey(key), String.valueOf(result));
        }
        return result;
    }

    public boolean getBoolean(String key, boolean defValue){
        String token = PreferenceCache.getCached(buildKey(key));
        boolean result = false;
        try {
            // parseBoolean never throws: a null token gives false and then falls through to the
            // provider read, while any cached text other than "true" (case ignored) yields false.
            result = Boolean.parseBoolean(token);
        } catch (Exception e){
            token = "";
            result = defValue;
        }
        if(TextUtils.isEmpty(token)){
            result = PreferenceResolver.readBoolean(context, prefName, key, defValue);
            PreferenceCache.putCached(buildKey(key), String.valueOf(result));
        }
        return result;
    }

    public boolean putString(String key, String value){
        // The cache keeps the new value even if the provider write fails; the return value only
        // reports whether the insert finished without an exception.
        PreferenceCache.putCached(buildKey(key), value);
        return PreferenceResolver.writeValue(context, prefName, key, value);
    }

    public boolean putInt(String key, int value){
        PreferenceCache.putCached(buildKey(key), String.valueOf(value));
        return PreferenceResolver.writeValue(context, prefName, key, value);
    }

    public boolean putBoolean(String key, boolean value){
        PreferenceCache.putCached(buildKey(key), String.valueOf(value));
        return PreferenceResolver.writeValue(context, prefName, key, value);
    }

}

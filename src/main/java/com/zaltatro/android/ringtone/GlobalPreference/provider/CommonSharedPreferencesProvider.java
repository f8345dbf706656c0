/*
 * Serves preference reads and writes to other processes of the app through the ContentProvider
 * interface, mapping each call onto a SharedPreferences file named by the caller. The caller puts
 * the operation in the selection string and its arguments: query with "GET" returns one typed
 * value and with "CONTAINS" reports presence, insert writes a value whose type travels as a
 * class-name string, and delete clears a file or removes one key. Types are matched against
 * String.valueOf of a wrapper class, e.g. "class java.lang.Integer", which is what
 * PreferenceResolver sends.
 */
package com.zaltatro.android.ringtone.GlobalPreference.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class CommonSharedPreferencesProvider extends ContentProvider {
    
    @Override
    public boolean onCreate() {
        // Nothing is opened up front; each call looks up its SharedPreferences file when it runs.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        
        if(Logger.isEnabled()){
            Log.d("test", "common test, provider, query, uri : " + uri + " selection : " + selection);
        }
        MatrixCursor cursor = null;
        if(selection != null && selection.equals("GET")) {
            // GET arguments come in the order type, file, key, default; the default arrives as
            // text and is parsed to the requested type before the lookup.
            final String fieldType = selectionArgs[0];
            final String fileKey = selectionArgs[1];
            final String fieldKey = selectionArgs[2];
            final String fieldValue = selectionArgs[3];
            Object result = null;
            try {
                SharedPreferences prefs = getContext().getSharedPreferences(fileKey, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                if (fieldType.equals(String.valueOf(Integer.class))) {
                    result = prefs.getInt(fieldKey, Integer.valueOf(fieldValue));
                } else if (fieldType.equals(String.valueOf(Long.class))) {
                    result = prefs.getLong(fieldKey, Long.valueOf(fieldValue));
                } else if (fieldType.equals(String.valueOf(String.class))) {
                    result = prefs.getString(fieldKey, fieldValue);
                } else if (fieldType.equals(String.valueOf(Float.class))) {
                    result = prefs.getFloat(fieldKey, Float.valueOf(fieldValue));
                } else if (fieldType.equals(String.valueOf(Boolean.class))) {
                    result = prefs.getBoolean(fieldKey, Boolean.valueOf(fieldValue));
                }
            } catch (final ClassCastException e) {
                for (final String arg : selectionArgs) {
                    Logger.logDebugTagged("CommonSharedPrefs", "selectionArgs: " + arg);
                }
            }
            
            // Every GET returns a single-column cursor with one row, holding null when the lookup
            // failed; PreferenceResolver turns that null into the caller's default.
            cursor = new MatrixCursor(new String[]{
                    "value"
            });
            cursor.addRow(new String[]{result != null ? String.valueOf(result) : null});
        } else if("CONTAINS".equals(selection)){
            final String fileKey = selectionArgs[0];
            final String fieldKey = selectionArgs[1];
            SharedPreferences prefs = getContext().getSharedPreferences(fileKey, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // Presence is signalled only by returning a cursor with one empty row; an absent key
            // yields null.
            if(prefs.contains(fieldKey)){
                cursor = new MatrixCursor(new String[]{});
                cursor.addRow(new String[]{});
            } else {
                cursor = null;
            }
        }
        // Any selection other than GET or CONTAINS, including null, returns null.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(Logger.isEnabled()){
            Log.d("test", "common test, provider, insert, uri : " + uri);
        }
        // Every field arrives as a string and the ContentValues getters convert "value" back, e.g.
        // TYPE "class java.lang.Integer" with value "5" stores the int 5; a TYPE matching no
        // branch, such as "NULL", writes nothing.
        String fileKey = String.valueOf(values.get("filekey"));
        final Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String type = String.valueOf(values.get("TYPE"));
        String fieldKey = values.getAsString("key");
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously, so the value is on disk before insert returns to the
        // caller.
        if(type.equals(String.valueOf(Integer.class))){
            editor.putInt(fieldKey, values.getAsInteger("value")).commit();
        } else if(type.equals(String.valueOf(Long.class))){
            editor.putLong(fieldKey, values.getAsLong("value")).commit();
        } else if(type.equals(String.valueOf(String.class))){
            editor.putString(fieldKey, values.getAsString("value")).commit();
        } else if(type.equals(String.valueOf(Float.class))){
            editor.putFloat(fieldKey, values.getAsFloat("value")).commit();
        } else if(type.equals(String.valueOf(Boolean.class))){
            editor.putBoolean(fieldKey, values.getAsBoolean("value")).commit();
        }
        
        // No row URI is produced; callers get null whatever was written.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(Logger.isEnabled()){
            Log.d("test", "common test, provider, delete, uri : " + uri);
        }
        // A null selection clears every key in the file named by selectionArgs[0]; REMOVE takes
        // the key first and the file second, the reverse of the order GET uses.
        if(selection == null){
            String fileKey = selectionArgs[0];
            getContext().getSharedPreferences(fileKey, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().clear().commit();
        } else {
            if(selection.equals("REMOVE")){
                String fieldKey = selectionArgs[0];
                String fileKey = selectionArgs[1];
                getContext().getSharedPreferences(fileKey, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().remove(fieldKey).commit();
            }
        }
        // Returns 1 whatever was removed; any other selection changes nothing.
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed here; values are written only through insert.
        return 0;
    }
}

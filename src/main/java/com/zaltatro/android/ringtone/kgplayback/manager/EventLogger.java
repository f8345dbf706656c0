package com.zaltatro.android.ringtone.kgplayback.manager;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Each method hands its data to another process by inserting ContentValues through a content
 * provider, instead of acting locally.
 */
public class EventLogger {
    public static void showToast(Context paramContext, String paramString){
        // The column name msgShow and the path segment must match what the provider expects; the
        // insert result is ignored.
        Uri localUri = Uri.parse("content://com.zaltatro.android.movecall.contentprovider.commonprovider/KG_Ring_Msg_Service_Toast");
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("msgShow",paramString);
        paramContext.getApplicationContext().getContentResolver().insert(localUri,localContentValues);
    }

    public static void logEvent(Context paramContext, String paramString){
        Uri localUri = Uri.parse("content://com.zaltatro.android.movecall.contentprovider.commonprovider/KG_Ring_Player_Process_UMeng_Event");
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("eventId",paramString);
        paramContext.getApplicationContext().getContentResolver().insert(localUri,localContentValues);
    }

    /**
     * Sends the same event insert as logEvent, plus an eventValue column.
     */
    public static void logEventWithValue(Context paramContext, String paramString1, String paramString2){
        Uri localUri = Uri.parse("content://com.zaltatro.android.movecall.contentprovider.commonprovider/KG_Ring_Player_Process_UMeng_Event");
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("eventId",paramString1);
        localContentValues.put("eventValue",paramString2);
        paramContext.getApplicationContext().getContentResolver().insert(localUri,localContentValues);
    }
}

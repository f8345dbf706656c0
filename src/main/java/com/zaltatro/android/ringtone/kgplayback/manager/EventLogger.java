/*
 * Forwards toast messages and analytics events to another process by inserting ContentValues into
 * a content provider, one fixed URI for toasts and another shared by both event methods. Each call
 * goes through the application context's ContentResolver, so any Context can be passed in.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class EventLogger {
    public static void showToast(Context context, String message){
        Uri uri = Uri.parse("content://com.zaltatro.android.movecall.contentprovider.commonprovider/KG_Ring_Msg_Service_Toast");
        ContentValues values = new ContentValues();
        values.put("msgShow",message);
        context.getApplicationContext().getContentResolver().insert(uri,values);
    }

    public static void logEvent(Context context, String eventId){
        Uri uri = Uri.parse("content://com.zaltatro.android.movecall.contentprovider.commonprovider/KG_Ring_Player_Process_UMeng_Event");
        ContentValues values = new ContentValues();
        values.put("eventId",eventId);
        context.getApplicationContext().getContentResolver().insert(uri,values);
    }

    /**
     * Same URI as logEvent, with an extra eventValue column.
     */
    public static void logEventWithValue(Context context, String eventId, String eventValue){
        Uri uri = Uri.parse("content://com.zaltatro.android.movecall.contentprovider.commonprovider/KG_Ring_Player_Process_UMeng_Event");
        ContentValues values = new ContentValues();
        values.put("eventId",eventId);
        values.put("eventValue",eventValue);
        context.getApplicationContext().getContentResolver().insert(uri,values);
    }
}

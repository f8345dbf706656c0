/*
 * Holds the content URI for the message_cash table, which the cash methods of MessageProviderUtils
 * insert into, update and read.
 */
package com.lanbetec.ktv.provider.message;

import android.net.Uri;

import java.io.File;

public class MessageCashUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.movecall.ktv.ktv_db_provider" + File.separator + "message_cash");
}

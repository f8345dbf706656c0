/*
 * Holds the content URI for the message_chat table, which the chat methods of MessageProviderUtils
 * insert into, update and query.
 */
package com.lanbetec.ktv.provider.message;

import android.net.Uri;

import java.io.File;

public class MessageChatUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.movecall.ktv.ktv_db_provider" + File.separator + "message_chat");
}

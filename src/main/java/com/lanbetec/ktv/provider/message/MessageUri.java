package com.lanbetec.ktv.provider.message;

import android.net.Uri;

import java.io.File;

public class MessageUri {

    /**
     * Conversation summary rows; most queries against it also filter by _userId.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.movecall.ktv.ktv_db_provider" + File.separator + "message");

}

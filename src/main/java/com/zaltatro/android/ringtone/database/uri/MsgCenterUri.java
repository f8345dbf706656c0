/*
 * Holds the content URI addressing the msg_center path under the shared provider authority.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

public class MsgCenterUri {

   public static final Uri CONTENT_URI = Uri
           .parse("content://com.zaltatro.android.movecall.ringtoneProvider/msg_center");
}

/*
 * Exposes a single constant: the content URI for the contact path under the provider authority.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

public class ContactUri {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zaltatro.android.movecall.ringtoneProvider/contact");
}

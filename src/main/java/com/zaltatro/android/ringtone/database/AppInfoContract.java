/*
 * Supplies the content URI of the app-info table; its column interface adds nothing to the _ID and
 * _COUNT names it inherits from BaseColumns.
 */
package com.zaltatro.android.ringtone.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class AppInfoContract {

    public interface AppInfoColumns extends BaseColumns {

    }

    public static final class AppInfoTable implements AppInfoColumns {


        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.start_assistant_ringtone/appinfo");
    }
}

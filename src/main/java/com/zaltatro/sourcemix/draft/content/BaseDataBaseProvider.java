package com.zaltatro.sourcemix.draft.content;

import android.net.Uri;

import com.zaltatro.sourcemix.config.SDKConfigProvider;

/**
 * Content URIs of the record database tables.
 */
public abstract class BaseDataBaseProvider extends BaseProvider {

    public static Uri getContentUri(String table) {
        return Uri.parse("content://" + SDKConfigProvider.authority + "/" + table);
    }
}

/*
 * Sends a change notification for a ProviderUri, built from its base uri with the id appended as a
 * path segment and type, what and an optional tag as query parameters, so observers can tell which
 * item changed and how. When the provider has no context, nothing is sent.
 */
package com.lanbetec.ktv.basics;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.lanbetec.ktv.provider.ProviderUri;

public abstract class BaseContentProvider extends ContentProvider {

    protected void notifyChange(ProviderUri uri, int type) {
        Context context = getContext();
        if (context != null) {
            Uri.Builder ub = uri.uri.buildUpon()
                    .appendEncodedPath(String.valueOf(uri.id))
                    .appendQueryParameter("type", String.valueOf(type))
                    .appendQueryParameter("what", String.valueOf(uri.what));
            if (uri.tag != null) {
                ub.appendQueryParameter("tag", String.valueOf(uri.tag));
            }
            ContentResolver cr = context.getContentResolver();

            cr.notifyChange(ub.build(), null);
        }
    }
}

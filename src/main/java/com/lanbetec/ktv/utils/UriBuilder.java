package com.lanbetec.ktv.utils;

import android.net.Uri;

/**
 * Adds the "what" and "tag" query values that the providers pass on in their change
 * notifications (read back by HandlerModel.UriObserver).
 */
public class UriBuilder {
    private final Uri.Builder builder;

    private UriBuilder(Uri uri) {
        builder = uri.buildUpon();
    }

    public static UriBuilder of(Uri uri) {
        return new UriBuilder(uri);
    }

    public UriBuilder setWhat(int what) {
        builder.appendQueryParameter("what", String.valueOf(what));
        return this;
    }

    public UriBuilder setTag(String tag) {
        builder.appendQueryParameter("tag", tag);
        return this;
    }

    public Uri build() {
        return builder.build();
    }
}

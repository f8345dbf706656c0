/*
 * Abstract base: c() answers true and a(context, builder) is an empty hook for subclasses to
 * override.
 */
package com.bumptech.glide.b;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.d_2;

public abstract class a extends d implements b {

    public boolean c() {
        return true;
    }

    @Override
    public void a(@NonNull Context context, @NonNull d_2 builder) {

    }

}

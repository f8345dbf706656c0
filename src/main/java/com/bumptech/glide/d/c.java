/*
 * Wraps an arbitrary object as a key: equality and hash code delegate to the wrapped object, and
 * the digest is fed the bytes of its toString(), so two keys match when their objects are equal.
 */
package com.bumptech.glide.d;

import android.support.annotation.NonNull;

import com.bumptech.glide.util.i;

import java.security.MessageDigest;

public final class c implements com.bumptech.glide.load.c {
    private final Object b;

    public c(@NonNull Object object) {
        this.b = i.a(object);
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + b + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof c) {
            c other = (c) o;
            return b.equals(other.b);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return b.hashCode();
    }

    @Override
    public void a(@NonNull MessageDigest messageDigest) {
        messageDigest.update(b.toString().getBytes(a_4));
    }
}

/*
 * Fluent builder for a fragment's argument Bundle. Given a fragment, it starts from a copy of that
 * fragment's existing arguments, so later puts add to or replace those keys, and build() attaches
 * the merged Bundle back with setArguments; without a fragment, build() only returns the Bundle.
 */
package com.lanbetec.ktv.utils.bundle;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class FragmentArgsBuilder {

  private final Bundle args;

  private Fragment fragment;

  public FragmentArgsBuilder() {
    args = new Bundle();
  }

  public FragmentArgsBuilder(Fragment fragment) {
    this();
    this.fragment = fragment;
    Bundle bundle = fragment.getArguments();
    if(bundle != null) {
      // putAll copies the entries into the new Bundle, so the fragment keeps its old arguments
      // object until build().
      args.putAll(bundle);
    }
  }

  public static FragmentArgsBuilder of(Fragment fragment) {
    return new FragmentArgsBuilder(fragment);
  }

  public FragmentArgsBuilder putParcelable(@Nullable String key, @Nullable Parcelable value) {
    args.putParcelable(key, value);
    return this;
  }

  public FragmentArgsBuilder putString(@Nullable String key, @Nullable String value) {
    args.putString(key, value);
    return this;
  }

  public FragmentArgsBuilder putInt(@Nullable String key, @Nullable Integer value) {
    args.putInt(key, value);
    return this;
  }

  public FragmentArgsBuilder putSerializable(@Nullable String key, @Nullable Serializable value) {
    args.putSerializable(key, value);
    return this;
  }

  public Bundle build() {
    if(fragment != null) {
      fragment.setArguments(args);
    }
    return args;
  }

}

/*
 * Adds nothing to PtrClassicDefaultHeader; the constructor only passes the context on, giving the
 * header its own type.
 */
package com.lanbetec.ktv.recyclerview.IRecycler.view;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * Pull-to-refresh header of the KTV lists.
 */
public class RingPtrDefaultHeader extends PtrClassicDefaultHeader {

    public RingPtrDefaultHeader(Context context) {
        super(context);
    }
}

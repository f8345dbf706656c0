package com.lanbetec.ktv.recyclerview.IRecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

/**
 * UltimateRecyclerView that lets the KTV lists add item decorations to the inner list.
 */
public class XUltimateRecyclerView extends UltimateRecyclerView {

    public XUltimateRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }
}

/*
 * Callback with empty default bodies for binding items, a header and a footer, so subclasses
 * override only the hooks they need.
 */
package com.lanbetec.ktv.recyclerview.IRecycler;

import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class ItemBindCallback<T> {
	public void onBindItem(UltimateRecyclerviewViewHolder holder, T item, int pos) {
	}
	public void onBindHeader(UltimateRecyclerviewViewHolder holder) {
	}
	public void onBindFooter(View headerView, UltimateRecyclerviewViewHolder holder) {
	}
}

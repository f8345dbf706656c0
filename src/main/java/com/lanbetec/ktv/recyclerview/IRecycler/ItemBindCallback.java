package com.lanbetec.ktv.recyclerview.IRecycler;

import android.view.View;

import com.marshalchen.ultimaterecyclerview.c;

/**
 * Empty default callbacks; subclasses override only the ones they need.
 */
public class ItemBindCallback<T> {
	public void onBindItem(c holder, T item, int pos) {
	}
	public void onBindHeader(c holder) {
	}
	public void onBindFooter(View headerView, c holder) {
	}
}

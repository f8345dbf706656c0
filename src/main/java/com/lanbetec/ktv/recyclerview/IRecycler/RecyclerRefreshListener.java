/*
 * Handler for the list's refresh and load-more events; subclasses must implement both.
 */
package com.lanbetec.ktv.recyclerview.IRecycler;

public abstract class RecyclerRefreshListener {
	protected abstract void onRefresh();

	protected abstract void onLoadMore();
}

/*
 * Abstract holder of the Context passed in, for subclasses to use.
 */
package com.zaltatro.framework.component.db;

import android.content.Context;

/**
 * 上下文
 * 
 */
public abstract class ContextHolder<T> {
	protected Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}

}

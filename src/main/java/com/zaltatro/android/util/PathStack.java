/*
 * Keeps one process-wide stack of page names and joins it into a slash-separated path. push
 * appends non-empty names, pop drops the newest, remove deletes the first matching entry, and each
 * of these logs the current stack.
 */
package com.zaltatro.android.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

public class PathStack {
	private static LinkedList<String> stack = new LinkedList<String>();
	private static HashMap<String, String> cache = new HashMap<String, String>();
	private static PathStack instance = null;

	public static PathStack getInstance() {
		if (instance == null) {
			instance = new PathStack();
		}
		return instance;
	}

	private PathStack() {

	}

	public void clear() {
		stack.clear();
	}

	public void push(String name) {
		if (!TextUtils.isEmpty(name))
			stack.add(name);
		logStack();
	}

	public void pop() {
		if (!stack.isEmpty())
			stack.removeLast();
		logStack();
	}

	private void logStack() {
		StringBuilder sp = new StringBuilder();
		for (String s : stack) {
			sp.append(s).append("-");
		}
		Log.e("ss", "----:" + sp.toString());
	}

	public String getPath() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < stack.size(); i++) {
			sb.append(stack.get(i));
			// The separator goes only between entries, so [home, ring] gives home/ring and an
			// empty stack gives an empty string.
			if (i != stack.size() - 1) {
				sb.append("/");
			}
		}
		return sb.toString();
	}

	public void remove(String name) {
		if (!stack.isEmpty())
			stack.remove(name);
		logStack();
	}

}

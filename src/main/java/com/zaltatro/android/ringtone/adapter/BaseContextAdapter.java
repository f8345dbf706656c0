/*
 * Abstract list adapter base that stores the Android Context passed to its constructor for
 * subclasses, leaving counting, item lookup and view building to them.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashSet;

public abstract class BaseContextAdapter extends BaseAdapter {
	
    protected Context context;
    private HashSet<String> stringSet;
    private int count = 10;

    public BaseContextAdapter(Context context) {
        this.stringSet = new HashSet<String>();
        this.context = context;
    }

}

/*
 * Supplies text rows for a wheel-style gallery. Each row is a WheelTextView built in code with a
 * fixed pixel height and horizontal padding derived from the screen width. Only the item text
 * changes when a view is reused. getItem builds a fresh view on every call instead of returning
 * the string.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.android.util.StringUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.TosGallery;
import com.zaltatro.android.ringtone.widget.view.WheelTextView;

public class TextWheelAdapter extends BaseAdapter {
	/**
	 * Starts as 33 in dp units and is converted to pixels in the constructor.
	 */
	int itemHeight = 33;

	private Context context;
	private int screenWidth;
	private int padding;

	String[] items = null;

	private boolean alignStart = true;

	/**
	 * When true, replaces the side padding with half the padding on each side.
	 */
	private boolean centered = false;

	public Object getItem(int position) {
		return getItemView(position);
	}

	public TextWheelAdapter(Context context, String[] items) {
		this.context = context;
		itemHeight = StringUtils.dpToPx(context, itemHeight);
		this.items = items;
		screenWidth = ToolUtils.getScreenWidth(context);
		// A quarter of the screen width; on a 1080px screen this gives 270px on one side, or 135px
		// per side when centered.
		padding = (int) (screenWidth / 4.0f);
	}

	public int getCount() {
		return items != null ? items.length : 0;
	}

	/** 设置对齐方式（居左、居右） **/
	public void setAlignStart(boolean alignStart) {
		this.alignStart = alignStart;
	}

	public View getItemView(int position) {
		return getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		WheelTextView tv = null;

		// Styling happens only for new views, so a reused view keeps the padding it was created
		// with.
		if (v == null) {
			tv = new WheelTextView(context);
			tv.setLayoutParams(new TosGallery.LayoutParams(-1, itemHeight));
			v = tv;
			tv.setTextSize(20);
			tv.setTextColor(Color.GRAY);
			if (alignStart)
				tv.setPadding(padding, 0, 0, 0);
			else
				tv.setPadding(0, 0, padding, 0);
			if (centered) {
				tv.setPadding(padding / 2, 0, padding / 2, 0);
			}
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		} else {
			tv = (WheelTextView) v;
		}
		// Position must be within items. A null array gives a count of 0, so no position is
		// requested.
		String formatted = items[position];
		tv.setText(formatted);
		return v;
	}
}

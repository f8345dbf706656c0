/*
 * Shows a list of ToneItem entries, each with a rounded image, a name and a selection mark, using
 * the ring_tone_item layout. The selection is read from each item's own flag rather than kept in
 * the adapter. The adapter keeps the caller's list object, so changes to that list appear on the
 * next redraw.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ToneItem;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;

import java.util.List;

public class ToneItemAdapter extends BaseAdapter {

	List<ToneItem> items;
	Context context;

	public ToneItemAdapter(Context context, List<ToneItem> mItems) {
		items = mItems;
		this.context = context;
	}

	/**
	 * Requires a non-null list, since size is called directly.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions throw from List.get rather than returning null.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToneItemViewHolder holder;
		// A new row is inflated and its three child views are looked up once and stored in the
		// tag. Recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ring_tone_item, null);
			holder = new ToneItemViewHolder();
			holder.image = (RoundedImageView) convertView.findViewById(R.id.Tone_Item_Img);
			holder.name = (TextView) convertView.findViewById(R.id.Tone_Item_ToneName);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.Tone_Item_Img_Sel);
			convertView.setTag(holder);
		} else {
			holder = (ToneItemViewHolder) convertView.getTag();
		}
		
		ToneItem item = items.get(position);
		holder.name.setText(item.getToneName());
		holder.image.setImageResource(item.getImgDrawable());
		// Both branches set visibility so a recycled row never keeps another item's selection
		// mark.
		if (item.getIsSel()) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		}else {
			holder.selectedIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row so getView avoids repeated findViewById calls.
	 */
	public static final class ToneItemViewHolder {
		TextView name;
		RoundedImageView image;
		ImageView selectedIcon;
	}
}

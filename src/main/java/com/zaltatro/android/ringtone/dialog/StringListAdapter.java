/*
 * Adapter that shows a list of strings, one TextView row each, and reuses recycled rows through a
 * tagged holder.
 */
package com.zaltatro.android.ringtone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> items;
	
	public StringListAdapter(Context context, List<String> items) {
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemHolder holder=null;
		if(convertView==null){
			holder=new ListItemHolder();
			// Inflated with a null parent, so the row root's layout params are not resolved
			// against a parent.
			convertView=inflater.inflate(R.layout.dialog_com_list_adapter, null);
			holder.textView=(TextView)convertView.findViewById(R.id.dialog_text);
			convertView.setTag(holder);
		}else{
			holder=(ListItemHolder)convertView.getTag();
		}
		// Skips setting text for a null list or a position past the end, in which case a recycled
		// row keeps its old text.
		if(items != null && position <= items.size() - 1){
			holder.textView.setText(items.get(position));
		}
		return convertView;
	}
	
	public static final class ListItemHolder{
		public TextView textView;
	}
	
}

/*
 * Lists ringtone names with a check icon on one selected row, and also serves as a scroll
 * listener. selectSong moves the selection by name and redraws the list. Two fixed names are drawn
 * as compact grey header rows, and every other row is drawn as a taller white entry. The adapter
 * holds the caller's list, not a copy.
 */
package com.zaltatro.android.ringtone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class RingtoneAdapter extends BaseContextAdapter implements OnScrollListener {
	
	private LayoutInflater inflater;
	/**
	 * Records the latest scroll state reported to onScrollStateChanged.
	 */
	private int scrollState;
	private List<Ringtone> ringtones = new ArrayList<Ringtone>();
	/**
	 * Defaults to 0, so the first row shows the check icon until selectSong finds a match.
	 */
	private int selectedPosition;
	
	/**
	 * Cached in each row's tag so getView looks up the child views only once per inflated row.
	 */
	public static final class RingtoneViewHolder {
		public TextView title;
		public ImageView selectIcon;
		public LinearLayout container;
	}
	
	public RingtoneAdapter(Context context, Handler handler, List<Ringtone> ringtones) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.ringtones = ringtones;
	}
	
	
	/**
	 * Compares against each ringtone's song name and stops at the first match, so with duplicate
	 * names the earliest one wins. If nothing matches, the previous selection stays. The list is
	 * still redrawn either way. The song argument must be non-null because equals is called on it.
	 */
	public void selectSong(String song) {
		for (int i = 0; i < ringtones.size(); i++) {
			if(song.equals(ringtones.get(i).getSong())) {
				selectedPosition = i;
				Logger.logDebugTagged("test", "index-->" + selectedPosition);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public List<Ringtone> getRingtones() {
		return ringtones;
	}

	@Override
	public int getCount() {
		return ringtones.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		return ringtones != null && ringtones.size() > position ? ringtones.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RingtoneViewHolder holder;
		// The layout is inflated without a parent, so the container's layout params come from the
		// inflated view. The next lines adjust them.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.colock_ringtone, null);
			holder = new RingtoneViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.ringtone_title);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_ringtone);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ring_ll);
			convertView.setTag(holder);
		} else {
			holder = (RingtoneViewHolder) convertView.getTag();
		}
		Ringtone ringtone =  ringtones.get(position);
		holder.title.setText(ringtone.getSong());
		// Visibility is set in both branches because recycled rows may carry the icon from another
		// position.
		if(selectedPosition == position) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}
		// Header rows get a 13sp grey title on a grey background and a 30dp height. Every other
		// row resets to a 14sp dark title on white at 50dp, so a recycled header view does not
		// keep its look. Both cases stretch the container to the full screen width.
		if("铃声库".equals(ringtone.getSong()) || "系统铃声".equals(ringtone.getSong())) {
			holder.title.setTextSize(13);
			holder.title.setTextColor(Color.parseColor("#818f99"));
			holder.container.setBackgroundColor(Color.parseColor("#eff3f5"));
			android.view.ViewGroup.LayoutParams params = holder.container.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = ToolUtils.dpToPx(context, 30f);
			holder.container.setLayoutParams(params);
			
		} else {
			holder.title.setTextSize(14);
			holder.title.setTextColor(Color.parseColor("#333333"));
			holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
			android.view.ViewGroup.LayoutParams params = holder.container.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = ToolUtils.dpToPx(context, 50f);
			holder.container.setLayoutParams(params);
		}
		
		
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and fling states trigger a redraw. A touch drag only records the new state.
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE: // 0, 停止滚动
				this.scrollState = scrollState;
				notifyDataSetChanged();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 1,手指触屏拖动
				this.scrollState = scrollState;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:// 2,手指抛动时
				this.scrollState = scrollState;
				notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
}

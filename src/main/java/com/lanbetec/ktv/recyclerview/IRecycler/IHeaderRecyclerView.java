package com.lanbetec.ktv.recyclerview.IRecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.lanbetec.ktv.R;

/**
 * 使用带头部的列表布局
 */
public class IHeaderRecyclerView extends IRecyclerView {

	public IHeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IHeaderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Inflates the header variant layout; apart from that layout it follows the same steps as the
	 * parent.
	 */
	@Override
	protected void a() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.final_recycler_view_head_layout, this);

		i = (RecyclerView) view.findViewById(R.id.ultimate_list);

		if (i != null) {
			i.setClipToPadding(q);
			// The value -1.1 means no uniform padding, so the per-side padding fields are used.
			if (l != -1.1f) {
				i.setPadding(l, l, l, l);

			} else {
				i.setPadding(o, m, p, n);

			}
			// The background is applied here in case setBackgroundDrawable ran before the list
			// existed.
			if (backgroundDrawable != null) {
				i.setBackgroundDrawable(backgroundDrawable);
			}
		}

		x = null;
		o();
		p();
		r = (ViewStub) view.findViewById(R.id.emptyview);
		r.setLayoutResource(t);

		if (t != 0) {// 如果EmptyView存在
			s = r.inflate();
		}
		// The empty view is inflated up front but stays hidden until it is shown.
		r.setVisibility(View.GONE);
	}
}

/*
 * Wraps a vertical pager in a pull-to-refresh layout, so pulling down at the first page starts a
 * refresh and settling on the last page asks a listener for more data. The nested adapter adds one
 * shared footer page after the real items and hands creating and removing real pages to subclass
 * hooks. The footer switch lives on the adapter, so an adapter must be set on the pager from
 * getViewPager before setFooterEnabled has any effect.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

public class PullOrRefreshVerticalViewPager extends
		VerticalSwipeRefreshLayout implements ViewPager.OnPageChangeListener {

	private final VerticalViewPager viewPager;

	private OnLoadMoreListener loadMoreListener;

	public PullOrRefreshVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewPager = new VerticalViewPager(context, attrs);
		viewPager.setFocusableInTouchMode(true);
		addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		viewPager.addOnPageChangeListener(this);
	}

	public void setRefreshEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void setFooterEnabled(boolean enabled) {
		// Does nothing when no adapter is set or the adapter is not a RefreshPagerAdapter, because
		// instanceof is false for null.
		PagerAdapter pagerAdapter = viewPager.getAdapter();
		if (pagerAdapter instanceof RefreshPagerAdapter) {
			((RefreshPagerAdapter) pagerAdapter).setFooterEnabled(enabled);
		}
	}

	public VerticalViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public boolean canChildScrollUp() {
		// Direction -1 asks whether the pager can still move back, and a pull-down becomes a
		// refresh gesture only when it cannot.
		return viewPager.internalCanScrollVertically(-1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Checked only when scrolling settles, so the listener is called once per stop at the end
		// rather than on every scroll frame.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// reached the last page and cannot scroll further
			if (!viewPager.internalCanScrollVertically(1) && loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}

	public static abstract class RefreshPagerAdapter extends PagerAdapter {

		private View footerView;
		private boolean footerEnabled = true;

		@Override
		public final int getCount() {
			// With 5 items and the footer on, the count is 6, while 0 items give 0, so the footer
			// never shows by itself.
			int count = getItemCount();
			if (count == 0) {
				return 0;
			} else {
				return footerEnabled ? count + 1 : count;
			}

		}
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view.equals(o);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			if (object != footerView) {
				removeItem(container, position, object);
			} else {
				container.removeView(footerView);
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			if (position < getItemCount()) {
				return createItem(container, position);
			} else {
				// positions past the data show the shared footer view
				if (footerView == null) {
					// One footer view is inflated on first need and reused for every footer
					// position.
					footerView = LayoutInflater.from(container.getContext()).inflate(
							R.layout.video_footer, container, false);
				}
				// A view can have only one parent, so the footer is detached from any earlier
				// container before it is added here.
				if (footerView.getParent() != null) {
					((ViewGroup) footerView.getParent()).removeView(footerView);
				}
				container.addView(footerView);
				return footerView;
			}
		}

		@Override
        public float getPageWidth(int position) {
			if (position < getItemCount()) {
				return super.getPageWidth(position);
			} else {
				// The footer page takes 0.08 of a full page, so only a thin strip appears after
				// the last item.
				return 0.08f;
			}
        }

		@Override
		public int getItemPosition(Object object) {
			if (object == footerView) {
				// POSITION_NONE makes the pager rebuild the footer after each data change, so it
				// moves to the new last position when the count changes.
				return POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}

		/**
		 * Changes the page count and tells the pager the data set changed.
		 */
		public void setFooterEnabled(boolean footerEnabled) {
			if (this.footerEnabled != footerEnabled) {
				this.footerEnabled = footerEnabled;
				notifyDataSetChanged();
			}
		}

		public abstract int getItemCount();

		public abstract void removeItem(ViewGroup container, int position,
				Object object);

		public abstract Object createItem(ViewGroup container, int position);
	}

	public static interface OnLoadMoreListener {
		void onLoadMore();
	}
}

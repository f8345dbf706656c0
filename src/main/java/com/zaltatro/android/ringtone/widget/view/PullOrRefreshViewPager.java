/*
 * Wraps a horizontal RingViewPager in a pull-to-refresh layout and asks a listener for more data
 * when paging settles at the end, as long as load-more is enabled and the network rules in
 * canLoadMore pass. The nested adapter adds one shared footer page after the real items and leaves
 * creating and removing real pages to subclasses. The adapter's own setter does not notify the
 * pager, but setLoadMoreEnabled switches the footer and then notifies, so callers should go
 * through it once an adapter is set.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.NetworkUtils;

public class PullOrRefreshViewPager extends SwipeRefreshLayout implements
		RingViewPager.OnPageChangeListener {

	private final RingViewPager viewPager;

	private OnLoadMoreListener loadMoreListener;

	/**
	 * Starts false, so no load-more call happens until setLoadMoreEnabled(true) is called.
	 */
	private boolean loadMoreEnabled;

	public PullOrRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewPager = new RingViewPager(context, attrs);
		viewPager.setFocusableInTouchMode(true);
		addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		viewPager.addOnPageChangeListener(this);
	}

	public void setRefreshEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		PagerAdapter pagerAdapter = viewPager.getAdapter();
		if (pagerAdapter instanceof RefreshPagerAdapter) {
			((RefreshPagerAdapter) pagerAdapter).setFooterEnabled(enabled);
			// The adapter's setFooterEnabled only stores the flag, so this notify is what makes
			// the pager pick up the changed page count.
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public RingViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public boolean canChildScrollUp() {
		return viewPager.canScrollHorizontally(-1);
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
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Direction 1 asks whether the pager can still move forward, and because the
			// conditions short-circuit, the network check runs only when the listener is set and
			// load-more is enabled.
			if (!viewPager.internalCanScrollHorizontally(1) && loadMoreListener != null
					&& loadMoreEnabled && canLoadMore()) {
				loadMoreListener.onLoadMore();
			}
		}
	}
	
	// loads more only when online, and on mobile data only if the user allows it
	private boolean canLoadMore(){
		// The preference is true when unset, and with Wi-Fi off and the preference false the
		// result is false even if mobile data is up.
		boolean noWIfi = RingtoneGlobalPreferences.getInstance().getBoolean(PrefKeys.ringVideoLockNoWifiLoadmoreKey, true);
		return (NetworkUtils.isWifiConnected(getContext()) 
				|| noWIfi) 
				&& NetworkUtils.isNetworkAvailable(getContext());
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
			int count = getItemCount();
			if (count == 0) {
				return 0;
			} else {
				// 3 items with the footer on give 4 pages, and an empty list gives 0 pages.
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
					// The footer is inflated once on first need and reused for every later footer
					// position.
					footerView = LayoutInflater.from(container.getContext()).inflate(
							R.layout.lockscreen_footer, container, false);
				}
				// Detached from any earlier parent first, since a view can have only one parent.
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
				return 0.08f;
			}
        }

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild the footer after each notify, so the footer
			// follows the last item when the count changes.
			if (object == footerView) {
				return POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}

		public void setFooterEnabled(boolean footerEnabled) {
			// Only stores the flag, and the page count changes on the next notifyDataSetChanged.
			this.footerEnabled = footerEnabled;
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

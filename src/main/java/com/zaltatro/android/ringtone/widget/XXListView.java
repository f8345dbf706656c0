/*
 * Extends ListView with paged loading through a footer row, and with an optional header view drawn
 * over the list's top-left corner. onScroll records whether the last row is on screen and the page
 * listener reports more data. onScrollStateChanged then increments pageIndex and asks the
 * OnPageLoadListener for that page, unless setProggressBarVisible(true) has set isLoading. The
 * footer is attached once, hidden, when an adapter is set, and is shown again while a page loads
 * or to display a message. The header is measured in onMeasure, placed at the origin in onLayout
 * and painted after the rows in dispatchDraw while headerViewVisible is set.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.callback.ProgressCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

public class XXListView extends ListView implements AbsListView.OnScrollListener {
	private InputMethodManager inputMethodManager;
	private OnPageLoadListener pageLoadListener;
	/**
	 * Recomputed on every onScroll: true only when the last row is visible and the page listener
	 * reports more data. onScrollStateChanged reads it to decide whether to request the next page.
	 */
	private Boolean hasMore = false;

	/**
	 * Index of the last page requested. It starts at 1 and is incremented before each onPageLoad
	 * call, so the first automatic request asks for page 2.
	 */
	public int pageIndex = 1;
	private int pageSize = 20;

	private LayoutInflater inflater;
	private LinearLayout footerView;//页脚
	private TextView footerMessage;
	private String loadMessage = "正在加载···";

	private float downX;
	private float downY;
	/**
	 * 悬浮绘制的头部view
	 */
	private ViewGroup headerView;
	/**
	 * Gates both the drawing of the header in dispatchDraw and the touch handling over its bounds
	 * in onTouchEvent.
	 */
	private boolean headerViewVisible;
	/**
	 * Header size from the last onMeasure, used as the touch hit area and as the layout bounds.
	 */
	private int headerWidth;
	private int headerHeight;
	/**
	 * Mirrors the Boolean passed to setProggressBarVisible; while it is true, onScrollStateChanged
	 * requests no further page.
	 */
	private boolean isLoading = false;
	/**
	 * The list is always its own scroll listener, so a caller's listener set through
	 * setonScrollState receives only the forwarded onScrollStateChanged calls.
	 */
	private OnScrollListener userScrollListener;
	private String fragmentName = XXListView.class.getName();
	private boolean interceptTouchDisabled = false;

	public XXListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.style.myListView);
		this.initView(context);
	}

	private void initView(Context cxt) {
		setFadingEdgeLength(0);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		setCacheColorHint(0);
		inflater = LayoutInflater.from(cxt);
		//创立页脚
		footerView = (LinearLayout) inflater.inflate(R.layout.footer, null);
		footerMessage = (TextView) footerView.findViewById(R.id.footer_Message);
		setOnScrollListener(this);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setLoadMessage(String message) {
		loadMessage = message;
		if (footerMessage != null) {
			footerMessage.setText(message);
		}
	}

	public void setPageIndex(int value) {
		this.pageIndex = value;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Registers the list as its own scroll listener again, because paging depends on onScroll
		// and onScrollStateChanged reaching this class.
		this.setOnScrollListener(this);

		//页脚
		ensureFooterView();
		super.setAdapter(adapter);
	}

	/**
	 * 当滚动状态改变的时候调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
		Logger.logDebugTagged("", "onScrollStateChanged ");
		// Example: the last row is visible and hasMoreData is true, so hasMore is true. On IDLE or
		// FLING, pageIndex goes from 1 to 2 and onPageLoad(20, 2) runs with the default page size.
		// The isLoading check stops further state changes from requesting more pages while the
		// footer spinner is shown.
		if (hasMore && isScrollStopped(scrollState) && pageLoadListener != null) {
			if (!isLoading) {
				pageIndex++;
				pageLoadListener.onPageLoad(pageSize, pageIndex);
			}
		}
	}

	public void setonScrollState(AbsListView.OnScrollListener onScrollState) {
		userScrollListener = onScrollState;
	}

	private boolean isScrollStopped(int scrollState) {
		// FLING counts as well as IDLE, so a request can be made as soon as a fling starts rather
		// than after it settles.
		return (scrollState == SCROLL_STATE_IDLE) || (scrollState == SCROLL_STATE_FLING);
	}

	/**
	 * 当滚动的时候调用
	 * visibleItemCount:在滚动的过程中当前可见的item的个数,当没有向上或向下滚动的时候它的初始值取决于当前手机分辨率的屏幕内容可以容纳的item的个数.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Cleared first, so a scroll that leaves the last row off screen, or that happens with no
		// page listener set, stops paging.
		hasMore = false;
		if (pageLoadListener != null) {

			if (scrollListener != null) {
				// Progress reports the header's right and bottom edges, and only while a page
				// listener is set.
				scrollListener.onProgress(getHeadViewScrollX(), getHeadViewScrollY());
			}
			//如果滚到最后一个
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				// The last row is on screen once first plus visible reaches the total; for
				// example, 30 + 10 >= 40.
				hasMore = pageLoadListener.hasMoreData();
				if (!pageLoadListener.hasMoreData() && (firstVisibleItem + visibleItemCount) > 0) {
				}
			}
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	public void setProggressBarVisible(Boolean v) {
		try {
			// Set before the footer check, so the loading guard applies even without a footer. Any
			// exception or Error below is swallowed.
			isLoading = v;
			if (footerView != null) {
				int visibility = v == false ? GONE : VISIBLE;
				if (v) {
					// Scrolls toward the end of the list so the footer comes into view when
					// loading starts.
					setSelection(getAdapter().getCount());
				}
				footerView.setVisibility(visibility);
			}
		} catch (Exception | Error e) {
		}
	}

	/**
	 * 隐藏进度条并在页脚显示提示信息
	 */
	public void setProggressBarVisible(String message) {
		try {
			if (footerView != null) {
				// loadMessage is set and then overwritten by message below, so the footer ends up
				// showing message with its progress bar hidden. isLoading is left as it was.
				footerMessage.setText(loadMessage);
				footerView.setVisibility(View.VISIBLE);
				ProgressBar pgb = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
				pgb.setVisibility(View.GONE);

				/**
				 * 消息改变
				 */
				footerMessage.setText(message);
				footerMessage.setVisibility(View.VISIBLE);
			}
		} catch (Exception | Error e) {
		}
	}

	private void ensureFooterView() {
		// Adds the footer only when the list has no footer at all, so repeated setAdapter calls do
		// not stack footers. It stays GONE until a load shows it.
		if (this.getFooterViewsCount() == 0) {
			footerView.setVisibility(View.GONE);
			addFooterView(footerView);
		}
	}

	public void setOnPageLoadListener(OnPageLoadListener onPageLoad) {
		pageLoadListener = onPageLoad;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any drag hides the soft keyboard while an input method is active.
		if (event.getAction() == MotionEvent.ACTION_MOVE && inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
		if (headerViewVisible) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// A press that starts inside the header rectangle, measured from the list's
				// top-left, is consumed, so the rows beneath never see that down event.
				if (downX <= headerWidth && downY <= headerHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float upX = event.getX();
				float upY = event.getY();
				float xx = Math.abs(upX - downX);
				float yy = Math.abs(upY - downY);
				// A tap counts when the release is inside the header and the movement on each axis
				// stayed within the header's size. Returning false then ends the gesture without
				// passing the up event to ListView.
				if (upX <= headerWidth && upY <= headerHeight && xx <= headerWidth && yy <= headerHeight) {
					if (headerView != null) {
						handleHeaderTap(event);
					}
					return false;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void handleHeaderTap(MotionEvent event) {

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rows are drawn first, so the header paints on top of them.
		super.dispatchDraw(canvas);
		if (headerView != null) {
			if (headerViewVisible)
				drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/**
	 * 设置悬浮绘制的头部view
	 *
	 * @param topicView 头部view
	 */
	public void setHeaderView(ViewGroup topicView) {
		headerView = topicView;
		// Full width and wrapped height; onMeasure resolves these against the list's own measure
		// specs.
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (headerView != null) {
			for (int i = 0; i < headerView.getChildCount(); i++) {

			}
		}
		if (headerView != null)

			setFadingEdgeLength(0);

		// Triggers onMeasure and onLayout so the new header is sized and placed.
		requestLayout();
	}

	/**
	 * 测量头部view及其子view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not added as a child of the list, so it is measured here by hand with
			// the list's specs. Its size feeds hit testing and onLayout.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
			for (int i = 0; i < headerView.getChildCount(); i++) {
				measureChild(headerView.getChildAt(i), widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	public void setHeaderViewVisible(boolean visable) {
		headerViewVisible = visable;
	}

	/**
	 * 把头部view布局在列表左上角
	 */
	@Override

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			super.onLayout(changed, l, t, r, b);
			if (headerView != null) {
				if (getAdapter() != null) {
					// Placed at the list's origin, whatever the scroll position, and only once an
					// adapter is set.
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reports the error with the name from setFragmentName and the adapter count.
			StatisticsUtil.reportError(getContext(), "XXListView 出错" + e.getMessage() + " fragment:" + fragmentName + " size:" + getAdapter().getCount());
		}
	}

	public void setFragmentName(String f) {
		fragmentName = f;
	}

	/**
	 * hasMoreData is queried on every scroll that shows the last row, and onPageLoad receives the
	 * current pageSize and the already incremented pageIndex.
	 */
	public static interface OnPageLoadListener {
		public abstract void onPageLoad(int pageSize, int pageNumber);

		public abstract boolean hasMoreData();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptTouchDisabled) {
			// While disabled, the list never takes gestures away from its children.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setInterceptTouchEventFlag(boolean interceptTouchDisabled) {
		this.interceptTouchDisabled = interceptTouchDisabled;
	}

	/*
	 * 头部view的右边界，没有头部时为0 */
	protected int getHeadViewScrollX() {
		int height = 0;
		if (headerView != null) {
			height = Math.max(0, headerView.getRight());
		}
		return height;
	}

	protected int getHeadViewScrollY() {
		return getHeadViewScrollTest();
	}

	/*
	 * 头部view的下边界，列表已滚过第一项时为0
	 *  */
	protected int getHeadViewScrollTest() {
		int height = 0;
		if (headerView != null) {
			int bottom = Math.max(0, headerView.getBottom());
			if (this.getFirstVisiblePosition() <= 0) {
				height = bottom;
			}
		}
		return height;
	}

	/**
	 * Receives the header edge positions from onScroll.
	 */
	private ProgressCallback scrollListener = null;

	public ProgressCallback getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(ProgressCallback listener) {
		scrollListener = listener;
	}
}

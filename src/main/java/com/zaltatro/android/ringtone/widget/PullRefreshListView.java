/*
 * Extends ListView with pull-down refresh and pull-up or click load-more, driving a header whose
 * visible height and a footer whose bottom margin grow with the finger. onTouchEvent passes
 * vertical deltas through onPullMove into updateHeaderHeight or updateFooterHeight. On release it
 * decides whether to call RefreshListener.onRefresh or onLoadMore before resetHeader or
 * resetFooter animate back with a Scroller, which computeScroll steps each frame. The list
 * registers itself as its own scroll listener to record totalItemCount and to auto-load,
 * forwarding each callback to the listener given to setOnScrollListener. Callers end each cycle
 * with stopRefresh or stopLoadMore.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	 /******【变量】用户传进来的OnScrollListener******/
	 private OnScrollListener userScrollListener;

	 /******【变量】上一次触摸的RawY******/
	 private float lastRawY = -1;

	 /******【变量】顶部模块、模块内部view、底部模块******/
	 protected PullRefreshListViewHeader headerView;
	 protected RelativeLayout headerContent;
	 protected PullRefreshListViewFooter footerView;
	 
	 private TextView headerTime;

	 /******【变量】各种状态下的顶部模块是否可见******/
	 private boolean pullRefreshEnabled = true;
	 /**
	  * True from the release that triggers onRefresh until stopRefresh. While it is true,
	  * resetHeader parks the header at its full height instead of hiding it.
	  */
	 private boolean headerRefreshing = false;
	 /******【变量】各种状态下的底部模块是否可见******/
	 private boolean pullLoadEnabled = true;
	 private boolean footerLoading;
	 private boolean autoLoadFooter = false;

	 /******【变量】顶部模块的总高（布局完成时获取）******/
	 private int headerViewHeight;

	 /******【变量】记录页面是否添加底部、当前页面所有item个数******/
	 private boolean footerAdded;
	 /**
	  * Copied from onScroll and includes header and footer rows, so comparing against
	  * totalItemCount - 1 checks whether the very last row, a footer once setAdapter has run, is
	  * on screen.
	  */
	 private int totalItemCount;

	 private Context context;

	 /******【变量】回调接口******/
	 protected RefreshListener refreshListener;

	 /******【变量】各种状态下底部模块是否可见******/
	 private boolean footerEnabled = true;

	 /**
	  * When true, a pull does not grow the header, a release does not trigger a refresh, and
	  * touch-down is not reported to the listener.
	  */
	 protected boolean pullDisabled = false;
	 
	 /**
	  * Set together with pullRefreshEnabled by setPullRefreshEnable, and onPullMove requires it
	  * before growing the header.
	  */
	 public boolean refreshable = true;

	/**
	 * Y of the last ACTION_DOWN, used only to ignore moves that stay within touchSlop of it.
	 */
	private float downY = 0;
	
	 
	 public PullRefreshListView(Context context) {
		 super(context);
		 init(context);
	 }

	 public PullRefreshListView(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 init(context);
	 }
	 
	 public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 init(context);
	 }

	 private float lastTouchX;
	 private float lastTouchY;
	 private float verticalMove;
	 private float horizontalMove;
	 
	 private Scroller scroller;
	 protected int touchSlop;
	 
	 /**
	  * Tells computeScroll which view the running Scroller animates: 0 is the header height and 1
	  * is the footer bottom margin.
	  */
	 private int scrollMode;
	 
	 /**
      * @param context
      */
	 private void init(Context context) {
		 this.context = context;
		 
		 scroller = new Scroller(context, new DecelerateInterpolator());
		 // Goes to super because this class's setOnScrollListener only stores the caller's
		 // listener, and the list itself must receive onScroll to track totalItemCount.
		 super.setOnScrollListener(this);
		 
		 touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		 // init header view
		 headerView = new PullRefreshListViewHeader(context);
		 headerView.setClickable(true);
		 headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
		 headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		 // Added with isSelectable false, so the header row cannot be selected as a list item.
		 addHeaderView(headerView, null, false);

		 // init footer view
		 footerView = new PullRefreshListViewFooter(context);

		 // init header height
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Read once on the first global layout, after which the listener removes
						// itself. Until it fires, headerViewHeight is 0, so any pull past 0 counts
						// as far enough to refresh.
						headerViewHeight = headerContent.getHeight();
						PullRefreshListView.this.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						Log.v(logTag, "HeaderViewHeight["
								+ headerViewHeight+"]");
					}
				});
	 }

	 /**
      * 设置数据适配器
      *
      * @param adapter
      */
	 @Override public void setAdapter(ListAdapter adapter) {
		 // footer view only added once

		 if (!footerAdded) {
			 // The flag prevents the same footer from being added again when setAdapter is called
			 // more than once.
			 footerAdded = true;
			 addFooterView(footerView);
		 }
		 footerView.setClickable(true);
		 headerView.setClickable(true);
		 
			 // The click listener is replaced on every call, and a click runs the same
			 // startLoadMore as a pull-up release.
			 footerView.setOnClickListener(new OnClickListener() {
				 @Override
				public void onClick(View arg0) {
					 startLoadMore();
				 }
			 });
		 
		 // After the first call only footerView is present, so the count is 1 and the invisible
		 // play-bar spacer is added. On later calls the count is 2 and nothing more is added.
		 if (getFooterViewsCount() <= 1) {
				View mPlayBarHeightView = LayoutInflater.from(context).inflate(R.layout.play_bar_height_view, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.height_common_play_bar));
				mPlayBarHeightView.setLayoutParams(lp);
				mPlayBarHeightView.setVisibility(View.INVISIBLE);
				addFooterView(mPlayBarHeightView);
			}
		 
		 // set the adapter
		 super.setAdapter(adapter);
	 }

	 /**
      * 启用或禁用刷新
      *
      * @param enable
      */
	 public void setPullRefreshEnable(boolean enable) {
		 pullRefreshEnabled = enable;
		 refreshable = enable;
		 
		 if (!pullRefreshEnabled) {
			 // Hides only the header's content, and the header row itself stays in the list.
			 headerContent.setVisibility(View.GONE);
		 } else {
			 headerContent.setVisibility(View.VISIBLE);
		 }
	 }

	 /**
      * 启用或禁用加载
      *
      * @param enable
      */
	 public void setPullLoadEnable(boolean enable) {
		 pullLoadEnabled = enable;
		 if (!pullLoadEnabled) {
			 // Removing the click listener stops click-to-load, and hide collapses the footer
			 // content to zero height.
			 footerView.hide();
			 footerView.setOnClickListener(null);
		 } else {
			 // Clearing footerLoading drops any load still marked as running, so the normal hint
			 // shows and a new load can start.
			 footerLoading = false;
			 footerView.show();
			 footerView.setState(0);
			 footerView.setOnClickListener(new OnClickListener() {
				 @Override public void onClick(View v) {
					 // both "pull up" and "click" will invoke load more.
					 startLoadMore();
				 }
			 });
		 }
	 }

	 /**
      * 刷新结束
      */
	 public void stopRefresh() {
		 if (headerRefreshing == true) {
			 headerRefreshing = false;
			 // Because headerRefreshing is cleared first, resetHeader animates the header down to
			 // height 0.
			 resetHeader();
		 }
	 }

	 /**
      * 加载结束
      */
	 public void stopLoadMore() {
		 if (footerLoading == true) {
			 footerLoading = false;
			 footerView.setState(0);
		 }
	 }

	 /**
      * 设置刷新的时间
      */
	 public void setRefreshTime(String time) {
		headerTime.setText(time);
	 }

	 /**
      * 通知滚动监听器
      */
	 private void notifyScrollListener() {
		 // Only a listener that also implements PullScrollListener gets onListScroll, which fires
		 // on each header pull step and each animation frame.
		 if (userScrollListener instanceof PullScrollListener)
			 ((PullScrollListener) userScrollListener).onListScroll(this);
	 }

	 /**
      * 更新头部高度
      *
      * @param lowestVisiableHeight
      */
	 private void updateHeaderHeight(float lowestVisiableHeight) {
		 // Adds the damped delta to the current laid-out height. setVisiableHeight clamps a
		 // negative sum to 0, so pushing up past the top just hides the header.
		 headerView.setVisiableHeight((int) lowestVisiableHeight + headerView.getVisiableHeight());

		 // 变换状态
		 if (pullRefreshEnabled && !headerRefreshing) { // 未处于刷新状态，更新箭头
			 // The hint flips once the header passes its full height, the same point past which
			 // a release refreshes.
			 if (headerView.getVisiableHeight() > headerViewHeight) {
				 headerView.setState(1);
			 } else {
				 headerView.setState(0);
			 }
		 }
		 setSelection(0); // 设置刷新view总是在第一个可见到的位置
	 }

	 /**
      * 处理刷新状态转换，如果刷新结束则隐藏头部
      */
	 private void resetHeader() {

		 // getVisiableHeight returns the last laid-out height, which is the height currently on
		 // screen.
		 int heightt = headerView.getVisiableHeight();
		 System.out.println("mPullRefreshing=" + headerRefreshing +
		 		",heightt=" + heightt +",mHeaderViewHeight="+headerViewHeight);
		 if (heightt == 0) { // 不可见
			 headerView.setState(0);
			 return;
		 }
		 
		 // While refreshing at or under full height, the header is left where it is and no
		 // animation starts.
		 if(headerRefreshing && heightt <= headerViewHeight){
			 headerView.setState(0);
			 return;
		 }

		 // 设置头部需要滚动的最终高度
		 int finalHeight = 0; // 默认是隐藏了头部模块
		 if (headerRefreshing && heightt > headerViewHeight) {
			 finalHeight = headerViewHeight; // 处于正在刷新，需要滚动到最终高度
		 }
		 
		 if(headerRefreshing == false){
			 headerView.setState(0);
		 }
		 
		 scrollMode = 0;
		 // Animates from the current height to finalHeight over 400 ms. For example, refreshing at
		 // 300px with headerViewHeight 200 scrolls by -100 to 200, while a 120px header that is
		 // not refreshing scrolls by -120 to 0.
		 scroller.startScroll(0,heightt, 0, finalHeight - heightt, 400);
		 postInvalidate();
	 }

	 /**
      * 更新底部高度
      *
      * @param dy
      */
	 private void updateFooterHeight(float dy) {

		 // The bottom margin acts as the pull distance, and 50px is the threshold that switches
		 // the hint to ready and that ACTION_UP uses to start a load.
		 int height = footerView.getBottomMargin() + (int) dy;
		 // 未处于加载状态，更新提示
		 if (pullLoadEnabled && !footerLoading) {
			 if (height > 50) {
				 footerView.setState(1);
			 } else {
				 footerView.setState(0);
			 }
		 }

		 // setBottomMargin ignores negative values, so a drag that would go below 0 leaves the
		 // previous margin in place: a margin of 5 with dy -10 stays 5.
		 footerView.setBottomMargin(height);
	 }

	 /**
      * 该方法主要是将加载footer给隐藏出来
      */
	 private void resetFooter() {
		 int bottomMargin = footerView.getBottomMargin();
		 // There is nothing to animate at 0. Otherwise the margin scrolls back to 0 over 400 ms.
		 if (bottomMargin > 0) {
			 scrollMode = 1;
			 scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			 invalidate();
		 }
	 }

	 /**
      * 开始加载
      */
	 private void startLoadMore() {
		 // footerLoading is checked and set under the lock, so overlapping pull and click triggers
		 // start one load. It stays true until stopLoadMore or setPullLoadEnable(true).
		 synchronized (this) {
			 if (footerLoading == false) {
				 footerLoading = true;
				 footerView.setState(2);

				 // With an empty footer, the loading flag is still set but onLoadMore is not
				 // called.
				 if (refreshListener != null && !footerView.isEmpty()) {
					 refreshListener.onLoadMore();
				 }
			 }
		 }
	 }

	 @Override public boolean onTouchEvent(MotionEvent ev) {
		 boolean ret = false;
		 try {
			 // -1 means no gesture is in progress. It is reset on ACTION_UP so the first event of
			 // the next gesture seeds the reference.
			 if (lastRawY == -1) {
				 lastRawY = ev.getRawY();
			 }
			 switch (ev.getAction()) {
				 
			 case MotionEvent.ACTION_DOWN:
				 lastRawY = ev.getRawY();
				 downY = ev.getY();
				if(refreshListener != null && !pullDisabled){
					 refreshListener.onTouchDown();
				}
				break;
			 case MotionEvent.ACTION_MOVE:
				 // lastRawY is not updated while moves are ignored, so the first delta past the
				 // slop covers the whole distance from the down event.
				 if((int)Math.abs(ev.getY() - downY) <= touchSlop){
					 break;
				 }
				 
				 final float deltaY = ev.getRawY() - lastRawY;
				 lastRawY = ev.getRawY();
				 onPullMove(deltaY);
				 break;
			 case MotionEvent.ACTION_UP:
				 lastRawY = -1;
				
				 // The top is checked first, and the bottom is considered only when the first row
				 // is off screen and the last row is visible.
				 if (getFirstVisiblePosition() == 0) {
					 if (pullRefreshEnabled && headerView.getVisiableHeight() > headerViewHeight) {
						 // A disabled pull leaves the switch here and skips resetHeader, though
						 // super.onTouchEvent still runs.
						 if(pullDisabled){
							 break;
						 }
						 headerView.setState(2);
						 // onRefresh fires only on the release that starts refreshing. A further
						 // pull and release while refreshing only parks the header again.
						 if (refreshListener != null && headerRefreshing == false) {
							 refreshListener.onRefresh();
						 }
						 headerRefreshing = true;
					 }
					 resetHeader();
				 } else if (footerEnabled && getLastVisiblePosition() == totalItemCount - 1) {
					 
					 if (pullLoadEnabled && footerView.getBottomMargin() > 50) {
						 startLoadMore();
					 }
					 resetFooter();
				 }

				 break;
			 }

			 // Exceptions from the list or the listeners are printed, and the event is then
			 // reported as not handled.
			 ret = super.onTouchEvent(ev);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

		 return ret;
	 }
	 
	 /**
	  * Sets the margin to exactly 50, starts a load, then animates the margin back to 0, matching
	  * a pull-up release without a drag.
	  */
	 public void autoLoadMore(){
		if(footerEnabled && !footerLoading){
			footerView.setBottomMargin(50);
			startLoadMore();
			resetFooter();
		}
	 }
	 
	 public void setFooterEmpty(boolean val){
		 if(val){
			 footerView.setEmpty(true);
		 }else{
			 footerView.setEmpty(false);
		 }
	 }
	 
	 public void setFooterHide(boolean val){
		 if(val){
			 footerView.hide();
		 }else{
			 footerView.show();
		 }
	 }
	 
	 public void setFooterAutoLoad(boolean val){
		 autoLoadFooter = val;
	 }
	 
	 private void onPullMove(float deltaY) {
	      // The header branch also takes upward moves while the header is showing, so pushing up
	      // shrinks the header before the list scrolls.
	      if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) { // 滑到top，且deltaY>0(下拉)
	        if(pullDisabled == false && refreshable){
	         
	        	// Dividing by 1.8 damps the pull: an 18px finger move grows the header by 10px.
	        	updateHeaderHeight(deltaY /1.8f);
	        	 notifyScrollListener();
	        }
	        
	      } else if (footerEnabled && ( getLastVisiblePosition() == totalItemCount - 1) && (footerView.getBottomMargin() > 0 || deltaY < 0)) { // 滑到bottom，且deltaY<0(上拉)
	        
	    	  // Negated so an upward drag, which has a negative deltaY, grows the footer margin.
	    	  updateFooterHeight(-deltaY /1.8f);        
	      }
	    }

	 @Override
	public void computeScroll() {
		 // Each frame applies the Scroller's current value to the view chosen by scrollMode and
		 // schedules another frame until the animation ends.
		 if(scroller.computeScrollOffset()){
			 if(scrollMode == 0){
				 headerView.setVisiableHeight(scroller.getCurrY());
			 }else{
				 footerView.setBottomMargin(scroller.getCurrY());
			 }
			 postInvalidate();
			 notifyScrollListener();
		 }
		 super.computeScroll();
	}
	 
	 @Override public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		 userScrollListener = listener;
	 }

	 @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		 
		/**
	     * 自动加载模式需判断footer是否屏幕可见来决定是否加载
	     */
		 if(autoLoadFooter){
			 // Auto-load fires when the footer's position equals the last visible position, and
			 // any exception from the lookup counts as not visible.
			 if (!footerLoading && footerEnabled) {
			      boolean en = false;
			      try{
			          en = view.getPositionForView(footerView) == view.getLastVisiblePosition();
			      }catch(Exception e){
			          
			      }
			      if(en){
			    	  autoLoadMore();
			      }
			    } 
		 }

		 if (userScrollListener != null) {
			 userScrollListener.onScrollStateChanged(view, scrollState);
		 }
	 }

	 /**
      * 在这里记录当前的view总数
      */
	 @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 this.totalItemCount = totalItemCount;

		 if (userScrollListener != null) {
			 userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		 }
	 }
	 /**
      * 设置刷新数据的接口
      */
	 public void setXListViewListener(RefreshListener l) {
		 refreshListener = l;
	 }

	 public PullRefreshListViewHeader getXListViewHeader() {
		 return headerView;
	 }

	 public PullRefreshListViewFooter getXListViewFooter() {
		 return footerView;
	 }
	 
	 public int getHeaderViewHeight(){
		 return headerViewHeight;
	 }
	 
	 public void setHeaderViewHeight(int height){
		 headerViewHeight = height;
	 }
	 private String logTag = "XListView";
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Movement is summed in absolute values from ACTION_DOWN, so a gesture is left to child
		// views whenever its total horizontal travel exceeds its vertical travel.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			verticalMove = 0;
			horizontalMove = 0;
			
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float tempMoveX = ev.getX();
			float tempMoveY = ev.getY();
			
			horizontalMove += Math.abs(tempMoveX - lastTouchX);
			verticalMove += Math.abs(tempMoveY - lastTouchY);
			
			lastTouchX = tempMoveX;
			lastTouchY = tempMoveY;
			
			// 横向移动多于纵向时不拦截
			if (horizontalMove > verticalMove) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 刷新界面数据的接口
	 */
	public interface RefreshListener {
		void onRefresh();
		void onLoadMore();
		void onTouchDown();
	}

	/**
	 * onListScroll is called during header pulls and Scroller frames, in addition to the usual
	 * scroll callbacks.
	 */
	public interface PullScrollListener extends AbsListView.OnScrollListener {
		public void onListScroll(View view);
	}
 }

/*
 * ListView that asks a caller-supplied listener for the next page when the user stops scrolling at
 * the end of the list, and shows a footer with a progress bar and message. onScroll records
 * whether the last row is visible and the listener reports more pages; onScrollStateChanged then
 * increments pageIndex and calls onPageLoad. The caller reports load state through the two
 * setProggressBarVisible overloads. The Boolean form toggles the loading flag and spinner. The
 * String form shows a message and blocks further page requests until the Boolean form is called
 * again.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

/**
 * 分页加载数据的ListView
 */
public class ListPageView extends ListView implements AbsListView.OnScrollListener{
    OnPageScrollListener scrollListener;
	private OnPageLoadListener pageLoadListener;//加载数据回调监听器
	private LayoutInflater inflater;//View吹气的工具
	private LinearLayout footerView;//ListView底部视图
	private TextView messageView;//加载状态提示信息视图
	/**
	 * Recomputed on every onScroll: it is true only while the last row is visible and hasMorePages
	 * returned true.
	 */
	private Boolean isPageMode = false;//下一页分页模式
	public int startPage = 1;//起始页码
	/**
	 * Last requested page number. It is incremented before each onPageLoad call, so when it holds
	 * 1 the next request is for page 2.
	 */
	public int pageIndex;//分页索引
	private int pageSize = 0;//分页大小
	/**
	 * Set by setProggressBarVisible(Boolean). While it is true, no further page request is fired.
	 */
	private boolean loading = false;//是否正在分页加载
	private String loadMessage="正在加载···";//加载状态提示信息
	/**
	 * Set together with isPageMode by setIsPage. While it is false, page requests are blocked
	 * regardless of scroll position.
	 */
	private boolean pageEnabled=true;//分页是否启动，该标志控制分页是否进行下一页
	/**
	 * Becomes false once a text message is shown in the footer, which keeps onScroll from turning
	 * page mode on.
	 */
	private boolean progressShowing=true;
	/**
	 * 分页加载监听器，由调用者设置
	 */
	public interface OnPageLoadListener{
		public void onPageLoad(int pageSize, int pageIndex);//加载数据
		public boolean hasMorePages();//是否做分页
	}

	public ListPageView(Context context){
		super(context);
		init(context);
	}

	public ListPageView(Context context, AttributeSet attr){
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		setFadingEdgeLength(0);
		// Returning true marks every item long press as handled, so nothing else, such as a
		// context menu, reacts to it. Setting another item long-click listener replaces this one.
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});
		setCacheColorHint(0);
		inflater = LayoutInflater.from(context);
		//页脚部加载状态视图
		footerView = (LinearLayout)inflater.inflate( R.layout.footer, null);
		this.setOnScrollListener(this);
	}

	/**
	 * 设置是否分页显示
	 * @param isPageMode
	 */
	public void setIsPage(boolean isPageMode) {
		// Both flags take the same value; isPageMode is recomputed on the next onScroll in any
		// case.
		this.pageEnabled = isPageMode;
		this.isPageMode = pageEnabled;
	}
	public void removeFooter(){
	    if(footerView!=null){
	        removeFooterView(footerView);
	    }
	}
	/**
	 * 设置分页大小
	 * @param pageSize
	 */
	public void setPageSize(int pageSize){
		this.pageSize=pageSize;
	}

	/**
	 * 获取分页大小
	 * @return
	 */
	public int getPageSize()
	{
		return pageSize;
	}

	/**
	 * 设置加载状态信息文字
	 * @param loadMessage
	 */
	public void setLoadMessage(String loadMessage){
		this.loadMessage=loadMessage;
		if(messageView!=null){
			messageView.setText(loadMessage);
		}
	}

	public void setPageIndex(int pageIndex){
		this.pageIndex=pageIndex;
	}
	public void setPageIndexFail(int pageIndex){
	    this.pageIndex=pageIndex;
	}
	public int getPageIndex(){
		return pageIndex;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Re-registering this view as the scroll listener restores paging if setOnScrollListener
		// was called with another listener. The footer is added before super.setAdapter so the
		// list includes it with the adapter.
		setOnScrollListener(this);
		addFooterIfNeeded();
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every condition must hold: onScroll saw the end of the list with more pages, the scroll
		// is idle or flinging, a listener is set, paging is enabled and no load is running. The
		// listener receives the already incremented index, which is the page to fetch.
		if (isPageMode && isScrollIdle(scrollState) && pageLoadListener != null && pageEnabled && !loading) {
			pageIndex++;
			pageLoadListener.onPageLoad(pageSize, pageIndex);
		}
	}

	/**
	 * A fling also counts here, so a request can start while the list is still moving.
	 */
	private boolean isScrollIdle(int scrollState) {
		return scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is the position just past the last visible row, and it equals totalItemCount when
		// the last row is on screen. For example, first 10 with 8 visible and 18 total means the
		// end is reached.
		int first = firstVisibleItem  +  visibleItemCount;
		// Reset on every scroll, so a true left over from an earlier end-of-list state cannot
		// trigger a load.
		isPageMode = false;
		if(scrollListener!=null){
		    scrollListener.onPageScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if( pageLoadListener != null && progressShowing){
			if(first ==  totalItemCount ){
				isPageMode = pageLoadListener.hasMorePages();
				if(!pageLoadListener.hasMorePages() && firstVisibleItem+visibleItemCount>0 ){
				}
			}
		}
	}

	public void setProggressBarVisible(String msg)
	{
		try {
			this.progressShowing=false;
			if(footerView!=null)
			{
				ProgressBar bar=((ProgressBar)footerView.findViewById(R.id.footer_progressBar));
				// Only this exact message keeps the spinner beside the text. Any other message, or
				// null, hides it.
				if ( msg!=null && msg.equals("正在获取,请稍后···") )
				{
					bar.setVisibility(VISIBLE);
				}
				else
				{
					bar.setVisibility(GONE);
				}
				footerView.setVisibility(VISIBLE);
				messageView =(TextView)footerView.findViewById(R.id.footer_Message);
				messageView.setText(msg);
				messageView.setVisibility(VISIBLE);
				footerView.setOnClickListener(null);
			}
		}catch(Exception e){
		}catch(Error e){
		}
	}
	public void setProggressBarVisible( Boolean isLoading ){
		// The flag is updated before the views are touched, so an exception swallowed below still
		// leaves it correct.
		loading = isLoading;
		progressShowing=true;
		try {
			if(footerView!=null){
				int visibility = isLoading ? View.VISIBLE : View.GONE;
				// When loading starts, the selection jumps to the end so the footer comes into
				// view. A null adapter throws here, and the catch below absorbs it.
				if(isLoading) setSelection(getAdapter().getCount());
				footerView.setVisibility(visibility);
				((ProgressBar)footerView.findViewById(R.id.footer_progressBar)).setVisibility(visibility);
			}
		}catch(Exception e){

		}catch(Error e){
		}
	}

	private void addFooterIfNeeded() {
		// Runs only when the list has no footer views, so repeated setAdapter calls add this
		// footer at most once.
		if(this.getFooterViewsCount() == 0){
			footerView.setGravity(Gravity.CENTER);
			footerView.setOrientation(LinearLayout.HORIZONTAL);
			messageView =(TextView)footerView.findViewById(R.id.footer_Message);
			// Stays hidden until one of the setProggressBarVisible overloads shows it.
			footerView.setVisibility(View.GONE);
			addFooterView(footerView);
		}
	}

	public void setOnPageLoadListener(OnPageLoadListener pageLoadListener) {
		this.pageLoadListener = pageLoadListener;
	}

	/**
	 * Extra scroll callback forwarded from onScroll, because this view keeps the list's own
	 * OnScrollListener slot for itself.
	 */
	public static interface OnPageScrollListener{
	    void onPageScroll(AbsListView view, int  firstVisibleItem,
                  int  visibleItemCount, int totalItemCount);

	}
	public void setiOnScrollListener(OnPageScrollListener pageLoadScrollListener) {
	    this.scrollListener= pageLoadScrollListener;
	}
}

/*
 * Extends a list with a pull-down drawer, page-by-page loading and a pinned header. While the
 * first position is visible, dispatchTouchEvent resizes the slide header to half the drag plus its
 * height at touch-down, and setHeaderHeight tracks whether it passed its default height. On
 * release, onTouchEvent may start a refresh through OnRollBackListener, then hands the height to a
 * Handler that shrinks it step by step to the default height or to 0. For paging, onScroll notes
 * when the last item is visible and more pages exist, and onScrollStateChanged then requests the
 * next pageIndex unless a load is marked in progress. A header group set by setHeaderView is
 * measured, laid out and drawn by hand over the list, and its edges are reported to a
 * ProgressCallback while scrolling.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.callback.ProgressCallback;

public class RingPullListView extends ListView implements AbsListView.OnScrollListener {

    private float downY = 0; // 按下时候的Y坐标
    private float lastY = 0; // 上次滚动的Y坐标
    private int scrollTop = 0; // 记录第一个条目的顶部位置
    private int headerOrigin = 0; // 反弹原始高度
    private boolean isSliding = false; //是否正在滚动抽屉
    /**
     * Set by setHeaderHeight when the header is pulled past its default height and cleared when it
     * drops below it. ACTION_UP reads it to decide whether a release starts a refresh.
     */
    private boolean readyToRefresh = false;
    /**
     * True from triggerRollBack until the bounce toward the default height finishes in handler.
     * While set, readyToRefresh is frozen and every release bounces to the default height.
     */
    private boolean refreshing = false;
    private Context context;
    private View slideView; // 抽屉视图
    private KGSlideHeaderView headerView; // 顶部的按钮和抽屉视图
    private OnRollBackListener rollBackListener = null;
    private boolean headerViewVisible;
    /**
     * headerLayout and the two size fields below belong to a header that is drawn over the list in
     * dispatchDraw and is not a list item.
     */
    private ViewGroup headerLayout;
    private int headerLayoutHeight;
    private int headerLayoutWidth;
    private AbsListView.OnScrollListener externalScrollListener;
    /**
     * Last page requested; onScrollStateChanged adds one before each onLoadPage call.
     */
    public int pageIndex = 1;
    private int pageSize = 20;
    private String loadMessage = "正在努力加载数据";
    private LinearLayout footerLayout;
    private TextView loadingText;
    private OnPageLoadListener pageLoadListener;
    /**
     * Set by setProggressBarVisible(Boolean); while true, no further page is requested.
     */
    private boolean loading = false;
    /**
     * Recomputed on every onScroll. It is true only when the last item is visible and the listener
     * reports more pages.
     */
    private Boolean hasMore = false;
    private LayoutInflater inflater;
    private com.zaltatro.android.ringtone.callback.ProgressCallback headScrollListener = null;

    public RingPullListView(Context context) {
        super(context);
        initView(context);
    }

    public RingPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RingPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setLoadMessage(String loadMessage) {
        this.loadMessage = loadMessage;
        if (loadingText != null) {
            loadingText.setText(loadMessage);
        }
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 添加滚动事件监听
        setOnScrollListener(this);
        // The footer is added before super.setAdapter and stays hidden until
        // setProggressBarVisible shows it.
        addFooterOnce();
        super.setAdapter(adapter);
    }

    private void addFooterOnce() {
        // Checking the footer count keeps repeated setAdapter calls from adding the footer again.
        if (getFooterViewsCount() == 0) {

            footerLayout.setVisibility(View.GONE);
            addFooterView(footerLayout);
        }
    }

    public void setOnRollBackListener(OnRollBackListener l) {
        rollBackListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    handler.removeMessages(0);// 去掉正在执行的回弹消息
                    handler.removeMessages(1);

                    // Recording the start point and the header's current height makes later moves
                    // resize relative to this gesture. A drag can therefore take over from a
                    // bounce that was just stopped.
                    downY = lastY = ev.getY();// 记录按下时的Y坐标
                    headerOrigin = headerView.getSlideHeaderViewHeight();// 记录按下时候的高度
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    break;
            }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:

                    // The release height is half the drag plus the start height, so a 160 px pull
                    // from height 20 gives 100. If ready, a refresh starts and the header bounces
                    // to the default height. Otherwise it collapses to 0, but only when the first
                    // child's top is at 0. While refreshing, it bounces to the default height
                    // again.
                    if (!refreshing) {// 如果不是正在刷新, 处理回弹
                        if (readyToRefresh) {// 可以刷新时候的回弹
                            triggerRollBack();
                            handler.sendMessage(handler.obtainMessage(0, (int) (ev
                                    .getY() - downY) / 2 + headerOrigin, 0));
                        } else {
                            if (getChildAt(0).getTop() == 0) {
                                // 如果是第一行完全显示，缩小高度（回弹）
                                handler.sendMessage(handler.obtainMessage(1,
                                        (int) (ev.getY() - downY) / 2
                                                + headerOrigin, 0));
                            }
                        }
                    } else {
                        // 正在刷新，眺到最大高度
                        handler.sendMessage(handler.obtainMessage(0, (int) (ev
                                .getY() - downY) / 2 + headerOrigin, 0));
                    }
                    // 结束滚动
                    isSliding = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollTop = getChildAt(0).getTop();
                    break;
                default:
                    break;
            }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
            // Header resizing applies only while the first list position is visible; other moves
            // pass straight to the list.
            if (ev.getAction() == MotionEvent.ACTION_MOVE
                    && getFirstVisiblePosition() == 0) {

                float deltaY = ev.getY() - lastY;// 实际滚动的距离(dy>0向下滚动, dy<0向上)
                int y = (int) (ev.getY() - downY) / 2 + headerOrigin;// 虚拟的手势滚动距离（半速）

                // An upward drag past the start height is clamped here. Starting at 30 and
                // dragging up 100 px gives -50 + 30 = -20, which becomes 0.
                if (y < 0) {
                    y = 0;
                }
                if (Math.abs(downY - ev.getY()) > ViewConfiguration.get(
                        getContext()).getScaledTouchSlop()) {// 滑动距离大于最小距离
                    if (deltaY > 0) {// 向下滚动
                        if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {// 是否是第一个条目
                            if (scrollTop < 0) {
                            }
                            setHeaderHeight(y); // 第一行滚上来，是普通处理
                            // Turning the move into a cancel keeps the list from scrolling while
                            // the header grows, so the drag goes only into the header.
                            ev.setAction(MotionEvent.ACTION_CANCEL); // 取消本次事件
                            isSliding = false;
                        }
                    } else if (deltaY < 0) {// 向上缩
                        if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {// 是否是第一个条目
                            setHeaderHeight(y);
                            // Once the next row reaches the top, rewriting the move as a down
                            // makes the list start a fresh gesture there, so the same drag then
                            // scrolls the list. isSliding limits this to once until ACTION_UP
                            // clears it.
                            if (getChildAt(1) != null) {
                                if (getChildAt(1).getTop() <= 1) {// 当向上滑动到下面还有一个条目的剩余部分小于1个像素
                                    if (!isSliding) { // 如果没有处于截取事件才执行截取
                                        ev.setAction(MotionEvent.ACTION_DOWN); // 让本次事件成为ACTION_DOWN
                                        isSliding = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // lastY updates only while the first position is visible, so deltaY measures each
                // step of the header drag.
                lastY = ev.getY();
            }
        boolean ret = false;
        try {
            // Exceptions from the list's own dispatch are swallowed, and the event is reported as
            // unhandled.
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }
        return ret;
    }

    // ============================内部方法================================

    // 初始化
    private void initView(Context context) {
        this.context = context;
        // This view is placed into the list only by setSlideHeaderView or
        // addSlideHeaderWithContent.
        headerView = new KGSlideHeaderView(context);

        setHeaderHeight(headerView.getDefaultSlideHeaderViewHeight());

        this.inflater = LayoutInflater.from(context);

        // The footer is inflated without a parent and gets its list layout params when
        // addFooterView adds it.
        this.footerLayout = ((LinearLayout) this.inflater.inflate(
                R.layout.footer, null));
        this.loadingText = ((TextView) this.footerLayout
                .findViewById(R.id.footer_Message));

        setOnScrollListener(this);
    }

    // 设置头部高度
    private void setHeaderHeight(int height) {
        headerView.setSlideHeaderViewHeight(height, this.slideView);

        // While refreshing, readyToRefresh is left alone. Otherwise, with a default of 100, a
        // height of 101 sets it, 99 clears it, and 100 keeps its current state.
        if (!refreshing) {// 未处于刷新状态
            if (height > headerView.getDefaultSlideHeaderViewHeight()
                    && !readyToRefresh) {
                readyToRefresh = true;

            } else if (height < headerView.getDefaultSlideHeaderViewHeight()
                    && readyToRefresh) {
                readyToRefresh = false;
            }
        }
    }

    // 触发回弹事件
    private void triggerRollBack() {
        // refreshing is set before the listener runs, so releases during the refresh bounce back
        // rather than starting another one.
        refreshing = true;
        if (null != rollBackListener) {
            rollBackListener.onRollBack(this);
        }
    }

    /**
     * 设置抽屉视图
     *
     * @param view
     */
    public void setSlideHeaderView(View view) {
        slideView = view;
        // headerView goes under slideView in a FrameLayout whose list layout params start at
        // height 0.
        FrameLayout vgroup = new FrameLayout(context);
        vgroup.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));// ViewGroup构造Params的时候要以上级视图的Params为标准，
        vgroup.addView(headerView, 0);
        vgroup.addView(slideView, 1);
        addHeaderView(vgroup);
    }

    /**
     * 设置抽屉视图及其下方的内容
     *
     * @param view
     */
    public void addSlideHeaderWithContent(View view, View content) {
        slideView = view;
        // Uses the same stacking as setSlideHeaderView, but the frame wraps its content and
        // content sits below it in a vertical layout, so the whole column is one list header.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout vgroup = new FrameLayout(context);
        vgroup.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));// ViewGroup构造Params的时候要以上级视图的Params为标准，
        vgroup.addView(headerView, 0);
        vgroup.addView(slideView, 1);
        linearLayout.addView(vgroup);
        linearLayout.addView(content);
        addHeaderView(linearLayout);
    }

    public interface OnRollBackListener {
        void onRollBack(RingPullListView listView);
    }

    /**
     * 设置抽屉高度
     *
     * @param height
     */
    public void setDefaultSlideHeaderViewHeight(int height) {
        headerView.setDefaultSlideHeaderViewHeight(height, this.slideView);
    }

    /**
     * 设置抽屉视图背景（自定义）
     *
     * @param bitmap
     */
    public void setSlideHeaderBackground(Bitmap bitmap) {
        headerView.setSlideHeaderBackground(bitmap);
    }

    /**
     * 设置抽屉视图背景（android系统背景）
     *
     * @param id
     */
    public void setSlideHeaderBackground(int id) {
        headerView.setSlideHeaderBackground(id);
    }

    /**
     * 获取抽屉视图
     */
    public ImageView getHead() {
        return headerView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
            // hasMore is cleared first, so it stays true only when this call saw the last item.
            // Without a page listener it stays false and no pages load.
            hasMore = false;
            if (pageLoadListener != null) {
                if (headScrollListener != null) {
                    headScrollListener.onProgress(getHeadViewScrollX(), getHeadViewScrollY());
                }
                // The listener is asked only when the last item is visible: first 15, 5 visible
                // and 20 total gives 20 >= 20.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    hasMore = pageLoadListener.hasMore();
                    if (false == pageLoadListener.hasMore()
                            && (firstVisibleItem + visibleItemCount) > 0) {
                    }
                }
            }
    }

    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
        // The next page waits for an idle or fling state and for no load in progress. pageIndex
        // rises before the call, so from 1 the listener gets page 2 with pageSize as the count.
        if (hasMore && isScrollStateIdle(scrollState)) {
            if (pageLoadListener != null && !loading) {
                this.pageIndex = (1 + this.pageIndex);
                this.pageLoadListener.onLoadPage(this.pageSize, this.pageIndex);
            }

        }
    }

    public void setonScrollState(AbsListView.OnScrollListener l) {
        externalScrollListener = l;
    }

    private boolean isScrollStateIdle(int scrollState) {
        // Fling counts too, so paging can start as a fling begins; only the touch-scroll state
        // returns false.
        if (scrollState == SCROLL_STATE_IDLE
                || scrollState == SCROLL_STATE_FLING) {
            return true;
        }
        return false;
    }

    public void setSelection(int position) {

        super.setSelection(position);
    }

    public void setProggressBarVisible(Boolean isVisible) {
        try{
            // loading follows the footer: showing it blocks page requests until it is hidden
            // again.
            loading = isVisible;
            if (footerLayout != null) {
                int visible = isVisible.booleanValue() ? View.VISIBLE
                        : View.GONE;
                if (isVisible) {
                    // Selecting the adapter's count moves the list to its end so the footer comes
                    // into view.
                    setSelection(getAdapter().getCount());
                }
                footerLayout.setVisibility(visible);
            }
        }catch(Exception ex){

        }catch(Error er){

        }

    }

    /**
     * Shows the footer as a plain message: the progress bar is hidden and tip becomes the text.
     * loading is left unchanged.
     */
    public void setProggressBarVisible(String tip) {
        try{
            if (footerLayout != null) {
                loadingText.setText(this.loadMessage);
                footerLayout.setVisibility(VISIBLE);
                ProgressBar progressBar = (ProgressBar) footerLayout
                        .findViewById(R.id.footer_progressBar);
                progressBar.setVisibility(View.GONE);
                loadingText.setText(tip);
                loadingText.setVisibility(VISIBLE);
            }

        }catch(Exception ex){

        }catch(Error er){

        }

    }

    public void setOnPageLoadListener(
            OnPageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    public static abstract interface OnPageLoadListener {
        public abstract void onLoadPage(int count, int page);

        public abstract boolean hasMore();
    }

    /**
     * headerLayout is not a child, so it is drawn by hand after the children, on top of them, and
     * only while marked visible.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerLayout != null && headerViewVisible) {
            drawChild(canvas, headerLayout, getDrawingTime());
        }
    }

    public void setHeaderView(ViewGroup headerView) {
        this.headerLayout = headerView;
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < this.headerLayout.getChildCount(); i++) {
        }
        if (this.headerLayout != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerLayout != null) {
            // Measured with the list's own specs; the size is kept for onLayout.
            measureChild(headerLayout, widthMeasureSpec, heightMeasureSpec);
            headerLayoutWidth = headerLayout.getMeasuredWidth();
            headerLayoutHeight = headerLayout.getMeasuredHeight();
            for (int i = 0; i < headerLayout.getChildCount(); i++) {
                measureChild(headerLayout.getChildAt(i), widthMeasureSpec,
                        heightMeasureSpec);
            }
        }
    }

    public void setHeaderViewVisible(boolean visible) {
        this.headerViewVisible = visible;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Placed at the list's top-left corner, and only once an adapter is set.
        if (this.headerLayout != null && getAdapter() != null) {
            this.headerLayout.layout(0, 0, headerLayoutWidth,
                    headerLayoutHeight);
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    protected int getHeadViewScrollX() {
        if (headerLayout != null) {
            // The right edge is clamped at 0 and reported as the x progress value in onScroll.
            return Math.max(0, headerLayout.getRight());
        }
        return 0;
    }

    protected int getHeadViewScrollY() {
        return getHeadViewScrollTest();
    }

    protected int getHeadViewScrollTest() {
        if (headerLayout != null) {
            // The bottom edge is clamped at 0. It becomes 0 once the first position scrolls away,
            // so listeners see the header as gone.
            int bottom = Math.max(0, headerLayout.getBottom());
            if (getFirstVisiblePosition() > 0) {
                bottom = 0;
            }
            return bottom;
        }
        return 0;
    }

    public com.zaltatro.android.ringtone.callback.ProgressCallback getScrollListener() {
        return this.headScrollListener;
    }

    public void setScrollListener(com.zaltatro.android.ringtone.callback.ProgressCallback l) {
        this.headScrollListener = l;
    }

    /**
     * Built with the no-argument constructor, so messages run on the thread that created the view.
     * what 0 bounces to the default height and ends a refresh, what 1 collapses to 0, and arg1
     * carries the current height.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int min = 0;
            switch (msg.what) {
                case 0: // 回弹到可以刷新的位置
                    min = headerView.getDefaultSlideHeaderViewHeight();
                    break;
                case 1: // 回弹到不可刷新的位置
                    min = 0;
                    break;
            }

            // Each message shrinks the header by a third of the distance left to min, with a step
            // of at least 1, then sends itself again. From 190 toward 100 the steps go 190, 160,
            // 140, and so on. The loop ends once arg1 drops below min; the bounce to the refresh
            // position ends the refresh there.
            if (msg.arg1 >= min) {
                setHeaderHeight(msg.arg1);
                int speed = (msg.arg1 - min) / 3; // 设置每次缩小的速度，最小是1
                if (speed == 0) {
                    handler.sendMessage(handler.obtainMessage(msg.what,
                            msg.arg1 - 1, 0));
                } else {
                    handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1
                            - speed, 0));
                }
            } else if (msg.what == 0) {
                // Clearing refreshing lets the next release start a new refresh.
                refreshing = false;
            }
        }
    };
}

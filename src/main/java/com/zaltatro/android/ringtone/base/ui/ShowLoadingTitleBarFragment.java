/*
 * Base fragment with a title bar switch, a loading dialog and a set of lifecycle hooks for
 * subclasses. Once the activity is created it calls bindListeners, refreshLabels and onPostInit in
 * that order. Visibility changes from the superclass are split into onLazyLoad on the first
 * showing, onPageShow or onPageHide, and then onUserVisible. Playback changes call updateList,
 * onPageRefresh and refreshAdapter. The loading dialog is created on first use and hidden in
 * onDestroy.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zaltatro.android.ringtone.dialog.LoadingDialog;

/**
 * 带标题栏与加载框的fragment基类
 * <p>
 * UI messages go through {@link #uiHandler} (the main-thread handler) to onMessage, background
 * messages through the worker handler to onWorkerMessage.
 */
public class ShowLoadingTitleBarFragment extends CommonTitleBarFragment {
    /**
     * Captured in onAttach from getActivity(); showLoading and hideKeyboard check it for null.
     */
    protected FragmentActivity activity;
    protected Context context;
    protected Handler uiHandler;
    protected View rootView;
    private LoadingDialog loadingDialog;
    /**
     * 0: no loading dialog; 1: dialog; 2: dialog only while the page is shown to the user (a tab).
     */
    private int loadingMode = 1;
    /**
     * When false, showLoading does nothing, whatever loadingMode is.
     */
    private boolean loadingEnabled = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uiHandler is the same handler object as the superclass's handler.
        uiHandler = handler;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root view is recorded only on the first view creation, or again after clearViews has
        // reset it.
        if (rootView == null) {
            initRootView(view);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        refreshLabels();
        onPostInit();
    }

    /**
     * 初始化完成后调用，在initViews、initData之后
     */
    protected void onPostInit() {
    }

    @Override
    public void onVisibilityChanged(boolean resume, boolean lazy) {
        super.onVisibilityChanged(resume, lazy);
        // On the first showing, onLazyLoad runs before onPageShow, so the page's data load starts
        // before the per-show work.
        if (resume) {
            if (lazy) {
                onLazyLoad();
            }
            onPageShow();
        } else {
            onPageHide();
        }
        // Note the argument order: lazy is passed as isFirstVisible and resume as isVisible.
        onUserVisible(lazy, resume);
    }

    /**
     * 可见性变化时调用；isFirstVisible为第一次对用户可见
     */
    protected void onUserVisible(boolean isFirstVisible, boolean isVisible) {
    }

    /**
     * 第一次对用户可见时调用，用于延迟加载
     */
    protected void onLazyLoad() {
    }

    /**
     * 每次对用户可见时调用
     */
    protected void onPageShow() {
    }

    protected void onPageHide() {
    }

    /**
     * 注册点击事件，在initViews、initData之后调用
     */
    protected void bindListeners() {
    }

    /**
     * 刷新页面上的文字标签，在bindListeners之后调用
     */
    protected void refreshLabels() {
    }

    /**
     * 记下页面的根View，在initViews之前调用
     */
    public void initRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 播放状态变化（及页面显示、隐藏）时，列表按播放器刷新：子类覆盖下面的方法
     */
    @Override
    protected void onPlaybackUpdated() {
        updateList();
        onPageRefresh();
        refreshAdapter();
    }

    @Override
    protected void onPlaybackStopped() {
        // A stop is handled exactly like an update, so subclasses refresh the same way.
        onPlaybackUpdated();
    }

    protected void updateList() {
    }

    protected void onPageRefresh() {
    }

    protected void refreshAdapter() {
    }

    public void setLoadingMode(int mode) {
        this.loadingMode = mode;
    }

    public void setLoadingEnabled(boolean enabled) {
        this.loadingEnabled = enabled;
    }

    /**
     * 显示标题栏及返回按钮
     */
    protected void initTitleBar() {
        setTitleBarVisible(true);
        setLeftVisible(true);
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBarLayout != null) {
            titleBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示加载框
     */
    public void showLoading(String text, boolean cancelable) {
        // Nothing is shown when loading is off, mode is 0, or the activity is gone or finishing.
        if (!loadingEnabled || loadingMode == 0 || activity == null || activity.isFinishing()) {
            return;
        }
        // In mode 2 a tab that is not visible to the user shows no dialog, for example a
        // background page of a pager.
        if (loadingMode == 2 && !getUserVisibleHint()) {
            return;
        }
        // One dialog is created on first use and then reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // Cancelable is applied even when the dialog is already showing.
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            // Exceptions from show are printed and swallowed rather than crashing the page.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        if (activity != null) {
            hideKeyboard(activity);
        }
    }

    /**
     * 视图销毁时放开对根视图的引用，下次创建视图时重新记录
     */
    protected void clearViews() {
        rootView = null;
    }

    @Override
    public void onDestroy() {
        // The dialog is hidden before the superclass teardown so that it is not left showing after
        // the fragment is destroyed.
        hideLoading();
        super.onDestroy();
    }
}

/*
 * Adds a shared title bar to a fragment, together with a request factory and visibility tracking.
 * onActivityCreated looks up the title bar views before calling super, so the title setters do
 * nothing or only log until then. onDestroyView cancels all requests made through httpManager.
 * VisibilityHelper receives the lifecycle and user-visible-hint calls and answers through
 * onVisibilityChanged. That callback starts or ends page statistics and attaches or detaches the
 * playback progress listener.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.RequestGroup;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.fragment.VisibilityHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.framework.component.base.PlayWorkerFragment;

public class CommonTitleBarFragment extends BaseWorkerOnClickFragment implements VisibilityHelper.VisibilityCallback {
    private static final String TAG2 = CommonTitleBarFragment.class.getSimpleName();
    protected TextView titleTextView;
    protected RelativeLayout titleBarLayout;
    protected ImageView leftIcon;
    protected TextView rightTextView;
    protected View titleLine;
    private RequestFactory httpManager;
    protected RoundedImageView avatarImageView;
    private boolean isGuest;
    private User.UserInfo userInfo;
    /**
     * Fed by onActivityCreated, onResume, onPause and setUserVisibleHint. It calls back
     * applyUserVisibleHint and onVisibilityChanged.
     */
    private VisibilityHelper visibilityHelper = new VisibilityHelper(this, this);

    /**
     * 设置 标题
     **/
    protected void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        } else {
            Logger.logErrorTagged(TAG2, "the mTitleTextView is null,the method must call after onActivityCreated() method");
        }

    }


    public void setTitleColor(int color) {
        if (titleTextView != null) {
            titleTextView.setTextColor(color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getHttpManager and initRequestManager need onCreate to have run first.
        httpManager = new RequestFactory(this);
    }

    @Override
    protected void onWorkerMessage(Message msg) {

    }

    @Override
    protected void onPlaybackUpdated() {

    }

    @Override
    protected void onPlaybackStopped() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // If getView() returns null, the exception is printed and every title bar field stays
            // null.
            initTitleBar(getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
        visibilityHelper.onActivityCreated();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityHelper.onPause();
    }

    private void cancelRequests() {
        try {
            // Both Exception and Error are caught so that view teardown always completes.
            httpManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequests();
    }

    public RequestFactory getHttpManager() {
        return httpManager;
    }

    /**
     * Creates the request group of this type up front; it is cancelled with the others.
     */
    public RequestGroup initRequestManager(int requestType) {
        return httpManager.createRequest(requestType);
    }

    /**
     * 初始化标题栏
     **/
    private void initTitleBar(View fragmentView) {

        avatarImageView = (RoundedImageView) fragmentView.findViewById(R.id.login_img);
        if (avatarImageView != null) {
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.openCheckPage(CommonTitleBarFragment.this.hostActivity, 0, false, false);
                }
            });
        }
        titleBarLayout = (RelativeLayout) fragmentView.findViewById(R.id.common_title_bar_rl);
        leftIcon = (ImageView) fragmentView.findViewById(R.id.common_left_iv);
        titleTextView = (TextView) fragmentView.findViewById(R.id.common_title_tv);
        rightTextView = (TextView) fragmentView.findViewById(R.id.common_right_iv);
        titleLine = fragmentView.findViewById(R.id.common_title_line);
        // Missing views are only logged. bindClickView skips null views, so a layout without the
        // bar does not throw here.
        if (leftIcon == null || titleTextView == null || rightTextView == null) {
            Logger.logErrorTagged(TAG2, "the fragment must include the common_title_bar layout in the content view");
        }
        // Binding seeds click times, so the first tap on the left or right view already goes
        // through the debounced onViewClicked, which dispatches by id.
        bindClickView(leftIcon);
        bindClickView(rightTextView);
        // The right view starts visible and clickable; subclasses hide it with
        // setRightVisible(false).
        showRightView(rightTextView);
    }

    /**
     * Requires avatarImageView to be non-null, which means the layout contains login_img and
     * onActivityCreated has run. A guest or missing user data shows the unregistered placeholder
     * instead of loading a remote image.
     */
    protected void loadUserAvatar() {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();
        if (isGuest || userInfo == null) {
            avatarImageView.setImageResource(R.drawable.user_unregister);
        } else {
            ImageLoader.loadUserAvatar(userInfo.getImage_url(), avatarImageView);
        }
    }

    @Override
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.common_left_iv:
                onBackClick(view);
                break;
            case R.id.common_right_iv:
                onRightClick(view);
                break;
            default:
                break;
        }
    }

    /**
     * 设置头像的可见性
     */
    protected void setAvatarVisibility(Boolean isShowUserAvatar) {
        if (isShowUserAvatar) {
            avatarImageView.setVisibility(View.GONE);
        } else {
            avatarImageView.setVisibility(View.GONE);
        }

    }

    /**
     * 右标题 点击事件
     **/
    protected void onRightClick(View view) {

    }

    protected void onBackClick(View view) {
        // With no fragment manager or an empty back stack, loading is stopped and the host
        // activity is finished. Otherwise exactly one back-stack entry is popped.
        if (getFragmentManager() == null || getFragmentManager().getBackStackEntryCount() == 0) {
            onLoadStop();
            if (hostActivity != null) {
                hostActivity.finish();
            }
        } else {
            FragmentSwitcher.popBackStack(getFragmentManager());
        }
    }

    protected void setBoldTitle() {
        if (titleTextView != null) {
            titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            Logger.logErrorTagged(TAG2, "the mTitleTextView is null,the method must call after onActivityCreated() method");
        }

    }

    public void performBack() {
        // Follows the same path as tapping the left icon but bypasses click debouncing.
        onBackClick(leftIcon);
    }

    /**
     * 设置右标题栏icon
     **/
    public void setRightIconRes(int res) {
        if (rightTextView != null) {
            // The icon is applied as the view's background, not as text, and the right view is
            // made visible.
            rightTextView.setBackgroundResource(res);
            setRightVisible(true);
        }

    }

    /**
     * 设置右标题栏文字
     **/
    public void setRightText(int res) {
        if (rightTextView != null) {
            rightTextView.setText(res);
            setRightVisible(true);
        }
    }

    /**
     * 设置右标题栏字体大小
     **/
    public void setRightTextSize(int res) {
        if (rightTextView != null) {
            rightTextView.setTextSize(res);
        }
    }

    /**
     * 设置右标题栏字体颜色
     **/
    public void setRightTextColor(int color) {
        if (rightTextView != null) {
            rightTextView.setTextColor(color);
        }
    }

    /**
     * 设置左标题栏icon
     **/
    public void setLeftIconRes(int res) {
        if (leftIcon != null) {
            leftIcon.setImageResource(res);
            setLeftVisible(true);
        }
    }

    /**
     * 设置标题栏大背景
     */
    public void setTitleBarBackground(int res) {
        if (titleBarLayout != null) {
            // The value is passed to setBackgroundColor, so it is treated as a colour int.
            titleBarLayout.setBackgroundColor(res);
        }
    }

    public void setLeftVisible(boolean isVisible) {
        if (leftIcon != null) {
            if (isVisible) {
                leftIcon.setVisibility(View.VISIBLE);
                leftIcon.setClickable(true);
            } else {
                leftIcon.setVisibility(View.GONE);
                leftIcon.setClickable(false);
            }
        }
    }

    public void setRightVisible(boolean isVisible) {
        if (rightTextView != null) {
            if (isVisible) {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setClickable(true);
            } else {
                rightTextView.setVisibility(View.GONE);
                rightTextView.setClickable(false);
            }
        }
    }

    public void showRightView(TextView rightView) {
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setClickable(true);
        }
    }

    public void setTitleLineVisible(boolean visible) {
        if (visible) {
            // Requires the layout to include common_title_line, because titleLine is used without
            // a null check.
            titleLine.setVisibility(View.VISIBLE);
        } else {
            titleLine.setVisibility(View.GONE);
        }
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    @Override
    public void onResume() {
        super.onResume();

        visibilityHelper.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityHelper.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isVisibilityEnabled() {
        return visibilityHelper.isVisibilityEnabled();
    }

    @Override
    public void setVisibilityEnabled(boolean enabled) {
        visibilityHelper.setVisibilityEnabled(enabled);
    }

    public boolean isHelperActive() {
        return visibilityHelper.isActive();
    }

    @Override
    public void applyUserVisibleHint(boolean isVisibleToUser) {
        // Calls super directly so the hint is applied without passing back through this class's
        // override into the helper.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisibilityChanged(boolean resume, boolean lazy) {
        if (resume) {
            StatisticsUtil.onPageStart(hostActivity, this.getClass().getName());
            KGRingApplication.getMyApplication().toActiveUser();
            onPlaybackStopped();
            // For play states 1 and 2, a progress listener is created if missing and added to the
            // remote player at most once. prepared records that it has been added.
            if (playState == 2 || playState == 1) {
                if (playbackListener == null) {
                    playbackListener = new PlayWorkerFragment.PlaybackProgressListener(handler);
                }
                if (playbackListener != null && !prepared) {
                    PlaybackServiceUtil.addRemotePlayer(playbackListener);
                    prepared = true;
                }
            }
        } else {
            StatisticsUtil.onPageEnd(hostActivity, this.getClass().getName());
            onPlaybackStopped();

            // The listener is removed only if it was added, then dropped, so the next resume
            // creates a fresh one.
            if ((playState == 2 || playState == 1) && playbackListener != null && prepared) {
                PlaybackServiceUtil.removeRemotePlayer(playbackListener);
                prepared = false;
                playbackListener = null;
            }
        }
    }
}

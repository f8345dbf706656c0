/*
 * Bottom-sliding tool chooser: its panel animates in when the views are set up, and each entry,
 * after a storage permission request, opens a creation screen and reports a click event. All four
 * entries go through bindClickView into onViewClicked, which dispatches on the view id. Tapping
 * the close button or the root view plays an exit animation once and finishes the host activity
 * when it ends. The title bar is hidden and left untitled in initData.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RecordActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

public class MainToolFragment extends ShowLoadingTitleBarFragment {

    TextView recordedTv;
    TextView makeMusicTv;

    View mainView;

    /**
     * Factory that attaches an empty argument bundle, so getArguments returns non-null later.
     */
    public static MainToolFragment newInstance() {
        MainToolFragment fragment = new MainToolFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void checkArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_for_chose_tool, container, false);

        return rootView;

    }

    @Override
    protected void initViews(View rootView) {
        // The two text entries get their click binding later, in refreshLabels via
        // applyLabelStyle; the other two entries are bound here directly.
        recordedTv = rootView.findViewById(R.id.chose_recorded_tv);
        makeMusicTv = rootView.findViewById(R.id.chose_make_music);
        mainView = rootView.findViewById(R.id.main_view);

        bindClickView(rootView.findViewById(R.id.chose_make_more_music));
        bindClickView(rootView.findViewById(R.id.chose_video));


        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitAnimation();
            }
        });
        // A tap on the root view that no child consumes also closes the chooser, like the close
        // button.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitAnimation();
            }
        });
        // The entry animation is started here, so it plays each time the views are initialised.
        mainView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.apps_buttom_in));
    }

    /**
     * Set on the first exit request and never reset, so later taps during or after the exit
     * animation do nothing.
     */
    boolean exiting;

    private void startExitAnimation() {
        if (!exiting) {
            exiting = true;
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.apps_buttom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The host activity closes only after the slide-out ends, so the panel is seen
                    // leaving first.
                    activity.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mainView.startAnimation(animation);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void initData() {
        super.initData();
        checkArguments();
        // The title is cleared and the title bar hidden, leaving only the panel layout visible.
        setTitle("");
        setTitleBarVisible(false);
    }

    @Override
    protected void refreshLabels() {
        super.refreshLabels();
        // Only these two text entries get click binding here; the override runs after the base
        // class's own label refresh.
        applyLabelStyle(recordedTv);
        applyLabelStyle(makeMusicTv);
    }

    /**
     * 文字入口：注册点击（防重复点击），点击在onViewClicked中处理
     */
    private void applyLabelStyle(TextView label) {
        bindClickView(label);
    }

    @Override
    public void onViewClicked(final View view) {
        super.onViewClicked(view);
        // Routing is wrapped in the Runnable handed to the storage permission request, so a screen
        // opens only when that helper runs it.
        try {
            RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
                        @Override
                        public void run() {
                            // The view parameter is final so the deferred Runnable can read its id
                            // when it eventually runs.
                            switch (view.getId()) {
                                case R.id.chose_recorded_tv:
                                    //自定义铃声
                                    Intent redIntent = new Intent(getActivity(), RecordActivity.class);
                                    getActivity().startActivity(redIntent);
                                    // Playback is paused after the new screen starts, and two
                                    // events are then logged: a statistics event and a tools-entry
                                    // report with an empty size field.
                                    PlaybackServiceUtil.pausePlayback();
                                    StatisticsUtil.onEventWithValue(getContext(), "V372_diy_record_click", "");
                                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                            TrackEvent.TOOLS_ENTER_CLICK).setFileSize(""));
                                    break;
                                case R.id.chose_make_more_music:
                                    Intent merge = new Intent(getActivity(), KGRingCenterActivity.class);
                                    getActivity().startActivity(merge);
                                    PlaybackServiceUtil.pausePlayback();
                                    StatisticsUtil.onEventWithValue(getContext(), "V410_merge_click", "");
                                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                            TrackEvent.TOOLS_ENTER_CLICK).setFileSize(""));
                                    break;
                                // Same target screen as the merge entry, told apart only by the
                                // MAKE_MUSIC_ONE extra set to 1.
                                case R.id.chose_make_music:
                                    Intent make = new Intent(getActivity(), KGRingCenterActivity.class);
                                    make.putExtra("MAKE_MUSIC_ONE", 1);
                                    getActivity().startActivity(make);
                                    PlaybackServiceUtil.pausePlayback();
                                    StatisticsUtil.onEventWithValue(getContext(), "", "");
                                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                            TrackEvent.TOOLS_ENTER_CLICK).setFileSize(""));
                                    break;
                                // The video entry opens the upload chooser without pausing
                                // playback, and is the only one that puts a label into the
                                // report's size field.
                                case R.id.chose_video:
                                    PageNavigator.openVideoChoseUploadPage(activity, "");
                                    StatisticsUtil.onEvent(getContext(), "V440_mine_diy_videoring_click");
                                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                            TrackEvent.TOOLS_ENTER_CLICK).setFileSize("制作视频铃声"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    , null, null
            );
        } catch (Exception e) {
            // Exceptions thrown while the permission request is made are printed and swallowed,
            // leaving the chooser open.
            e.printStackTrace();
        }
    }


}

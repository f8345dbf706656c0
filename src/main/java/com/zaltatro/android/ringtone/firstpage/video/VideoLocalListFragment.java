/*
 * Shows the device's local videos in a three-column grid, with a slide-in list of the folders they
 * live in. Loading starts once the view exists, the fragment is visible and storage permission is
 * granted. Message 3 scans on the worker handler, then on the UI handler rebuilds videoList with
 * an optional header placeholder, groups the videos into folderList by parent directory, and sends
 * message 4, which shows either the grid or an empty state. Much of the behavior depends on the
 * host fragment, which must be set through setSourceFragment before initData reads it. A
 * video-center host drops the header and hides the folder list.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.fragment.VideoRingCenterFragment;
import com.zaltatro.android.ringtone.video.photo.GridImageActivity;
import com.zaltatro.android.ringtone.video.upload.VideoChoseUploadCenterFragment;
import com.zaltatro.android.ringtone.widget.view.ScrollHelper;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoLocalListFragment extends ShowLoadingTitleBarFragment implements ScrollHelper.OnVideoItemListener {
    /**
     * This is the grid's column count, and the header's span of 3 at position 0 matches it, so the
     * header fills a whole row.
     */
    public final int listSpanCount = 3;
    public final int gridSpanCount = 4;
    public Fragment sourceFragment;
    View rootView;
    PullRefreshLoadRecyclerViewFor5sing recyclerView;
    public List<VideoShow> videoList;
    LocalVideoAdapter adapter;
    /**
     * Together with the visible hint, these two flags gate the load in setUserVisibleHint: the
     * scan starts only after the view exists, and at most once after permission is granted.
     */
    boolean viewCreated;
    boolean dataLoaded;
    private UserRequests httpClient;
    private TextView noDataView;
    private TextView goButton;
    private RecyclerView dirRecyclerView;
    private View loadingLayout;
    private FolderAdapter<VideoShow> dirAdapter;
    private TextView titleView;
    /**
     * Flips only when a show or hide animation ends, so a tap on the title during an animation
     * acts on the previous state.
     */
    private boolean listVisible;
    /**
     * A value of 1, read from the refresh argument, makes initData start loading at once, changes
     * the header text, and stops refreshCenterVisibility from touching the host's controls.
     */
    private int refreshMode = 0;
    private int fromInfo;
    /**
     * When not empty, this value is given to the adapter as its merge tag, so it has to be set
     * through setFilterPath before initData runs.
     */
    private String filterPath = "";
    private ValueAnimator scrollAnimator;

    /**
     * Index 0 holds the all-videos entry created in initData, and scanned folders are appended
     * after it.
     */
    private ArrayList<VideoFolder<VideoShow>> folderList = new ArrayList<>();
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();


    public VideoLocalListFragment() {
    }

    /**
     * Keeps the origin and refresh mode in the fragment arguments, which Android restores on
     * recreation. readArguments reads them back and uses 0 for any missing key.
     */
    public static VideoLocalListFragment newInstance(int fromInfo, int refresh) {
        VideoLocalListFragment fragment = new VideoLocalListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_info", fromInfo);
        bundle.putInt("refresh", refresh);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromInfo = bundle.getInt("from_info", 0);
            refreshMode = bundle.getInt("refresh", 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Once this flag is set, a later setUserVisibleHint(true) may start loading. A visible
        // hint that arrives before this point starts nothing.
        viewCreated = true;
        return rootView;
    }


    @Override
    protected void initViews(View mainContainer) {
        recyclerView = ((PullRefreshLoadRecyclerViewFor5sing) mainContainer.findViewById(R.id.com_msg_recyclerview));
        loadingLayout = mainContainer.findViewById(R.id.loading_layout);
        noDataView = (TextView) mainContainer.findViewById(R.id.com_msg_nodata_img);
        goButton = (TextView) mainContainer.findViewById(R.id.video_go);
        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listVisible) {
                    hideList();
                } else {
                    showList();
                }
            }
        });

        dirRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_dir);
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);

        readArguments();
        // This list object is never reassigned: the all-videos folder and the scan both work on
        // this same instance.
        videoList = new ArrayList<>();
        httpClient = (UserRequests) getHttpManager().createRequest(1);

        if (sourceFragment != null) {

            if (sourceFragment instanceof VideoCenterFragment) {
                rootView.setBackgroundColor(Color.parseColor("#191D2C"));
            }
        }
        adapter = new LocalVideoAdapter(context, videoList, listSpanCount);
        if (!TextUtils.isEmpty(filterPath)) {
            adapter.setMergeTag(filterPath);
        }
        adapter.setFragment(sourceFragment);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        recyclerView.setRefreshView(null);
        // GridLayoutManager extends LinearLayoutManager, which is what lets scrollToTop cast this
        // layout manager.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(context, listSpanCount));

        ((GridLayoutManager) recyclerView.getRecyclerView().getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // outside the video center the first item is a full-width header
                if (sourceFragment == null || !(sourceFragment instanceof VideoCenterFragment)) {
                    if (position == 0) {
                        return 3;
                    }
                    return 1;
                }
                return 1;
            }
        });

        // Splits the 5dp spacing so all three columns keep equal width. With a spacing of 15px,
        // columns 0, 1 and 2 get left/right offsets of 15/5, 10/10 and 5/15, so each inner gap
        // totals 15 and both outer edges get 15. First-row cells also get a top gap, and every
        // cell gets a bottom gap.
        recyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = ToolUtils.dpToPx(KGRingApplication.getMyApplication().getApplication(), 5.0F);
            int spanCount = 3;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);

                if (sourceFragment == null || !(sourceFragment instanceof VideoCenterFragment)) {
                    if (pos <= 0) {
                        return;
                    }
                    // Outside the video center, position 0 is the full-width header and gets no
                    // offsets, so the other positions shift down by one to find their column. For
                    // example, adapter position 4 becomes grid index 3: column 0 of the second
                    // row.
                    pos--;
                    int realColumn = pos % spanCount;
                    outRect.left = spacing - spacing * realColumn / spanCount;
                    outRect.right = spacing * (realColumn + 1) / spanCount;
                    if (pos < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                } else {
                    // A view with no adapter position (-1), for example one being removed, gets no
                    // offsets.
                    if (pos >= 0) {
                        int realColumn = pos % spanCount;
                        outRect.left = spacing - spacing * realColumn / spanCount;
                        outRect.right = spacing * (realColumn + 1) / spanCount;
                        if (pos < spanCount) {
                            outRect.top = spacing;
                        }
                        outRect.bottom = spacing;
                    }
                }
            }
        });


        try {

            if (sourceFragment != null) {

                // The adapter's source label depends on both the host and fromInfo; a value of 1
                // selects the first label.
                if (sourceFragment instanceof VideoRingCenterFragment) {
                    String source = (fromInfo == 1 ? "\u6211\u7684-\u52a8\u6001\u58c1\u7eb8-\u672c\u5730" : "\u6211\u7684-\u89c6\u9891\u94c3\u58f0-\u672c\u5730");
                    adapter.setSource(source);
                }

                if (sourceFragment instanceof VideoCenterFragment) {
                    adapter.setSource("\u9996\u9875-\u89c6\u9891\u94c3\u58f0-\u672c\u5730\u89c6\u9891");
                    dirRecyclerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dirRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The all-videos entry uses videoList itself as its items, so it reflects every later
        // scan. Like the scanned folders, it starts with the header placeholder whenever one is
        // kept.
        VideoFolder<VideoShow> allVideos = new VideoFolder<>();
        allVideos.setPath("/\u6240\u6709\u89c6\u9891");
        allVideos.items = videoList;
        titleView.setText(allVideos.displayName);
        folderList.add(allVideos);
        dirAdapter = new FolderAdapter<>(folderList);
        // Choosing a folder retitles the page and gives the grid that folder's items, then closes
        // the list. The first of those items is the header placeholder, so the full-width span at
        // position 0 still fits.
        dirAdapter.setOnFolderClickListener(new FolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(VideoFolder folder) {
                titleView.setText(folder.displayName);
                adapter.setVideos(folder.items);
                hideList();
            }
        });
        dirRecyclerView.setAdapter(dirAdapter);

        // Refresh mode starts the same load path as becoming visible, and that path proceeds only
        // if the view has already been created.
        if (refreshMode == 1) {
            setUserVisibleHint(true);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        noDataView.setOnClickListener(this);

        // With the upload host, the button switches the host to its page 1. With any other host,
        // or none, it opens GridImageActivity. Exceptions are only printed.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sourceFragment != null) {
                        if (sourceFragment instanceof VideoChoseUploadCenterFragment) {
                            ((VideoChoseUploadCenterFragment) sourceFragment).setCurrentPage(1);
                        } else {
                            Intent intent = new Intent(context, GridImageActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, GridImageActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onWorkerMessage(Message msg) {

        switch (msg.what) {
            case 3: // scan local videos and group them by folder

                // The scan runs on the worker handler's thread, and only its result is handed to
                // the UI handler, where videoList, folderList and the views are changed.
                final List<VideoShow> localVideos = ToolUtils.getLocalVideos(context);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                // videoList is cleared and refilled in place rather than replaced, because the
                // all-videos folder holds this same object.
                videoList.clear();
                // The placeholder with list_type 2 is the header item, and its text depends on
                // refresh mode. In the video center it is removed again, so there the list holds
                // only videos.
                VideoShow placeholder = new VideoShow();
                placeholder.list_type = 2;
                if (refreshMode == 1) {
                    placeholder.content = "\u6709\u6c34\u5370\u7684\u4f5c\u54c1\u5c06\u4e0d\u4f1a\u88ab\u63a8\u8350\u54e6";
                } else if (sourceFragment != null && sourceFragment instanceof VideoCenterFragment) {
                    placeholder.content = "\u5efa\u8bae\u9009\u62e960s\u4ee5\u4e0b\u7684\u89c6\u9891";
                } else {
                    placeholder.content = "\u5efa\u8bae\u9009\u62e960s\u4ee5\u4e0b\u7684\u89c6\u9891";
                }
                videoList.add(placeholder);
                if (sourceFragment != null && sourceFragment instanceof VideoCenterFragment) {
                    videoList.remove(placeholder);
                }
                videoList.addAll(localVideos);

                // folderMap maps a parent directory's absolute path to that folder's index in
                // folderList. Because index 0 is the all-videos entry, the first new directory
                // gets index 1. For example, /a/x.mp4, /a/y.mp4 and /b/z.mp4 give folder /a with
                // items [header, x, y] and folder /b with [header, z], listed with counts 2 and 1.
                HashMap<String, Integer> folderMap = new HashMap<>();
                for (VideoShow video : videoList) {
                    File file = new File(video.url);
                    File parent = file.getParentFile();
                    // An entry whose url has no parent directory joins no folder, but it stays in
                    // videoList.
                    if (parent != null) {
                        String folderPath = parent.getAbsolutePath();
                        VideoFolder<VideoShow> folder;
                        if (folderMap.containsKey(folderPath)) {
                            folder = folderList.get(folderMap.get(folderPath));
                        } else {
                            folder = new VideoFolder<>();
                            folder.setPath(folderPath);
                            folderList.add(folder);
                            folderMap.put(folderPath, folderList.indexOf(folder));
                            // Every new folder starts with the same shared placeholder, which
                            // FolderAdapter discounts when it shows the count.
                            folder.items.add(placeholder);
                        }
                        folder.items.add(video);
                    }
                }

                // onMessage reacts to message 4 once the grouping is finished.
                uiHandler.sendEmptyMessage(4);
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        switch (msg.what) {
            case 4: // show the loaded videos
                hideLoading();
                // With only the header, or nothing, present the empty state is shown.
                if (!hasVideos()) {

                    // The host's make control is hidden, and the host-specific empty texts are
                    // set, only when a host exists. With no host, the layout's own texts stay.
                    if (sourceFragment != null) {
                        if (sourceFragment instanceof VideoRingCenterFragment) {
                            ((VideoRingCenterFragment) sourceFragment).makeButton.setVisibility(View.GONE);
                        }

                        if (sourceFragment instanceof VideoCenterFragment) {
                            ((VideoCenterFragment) sourceFragment).makeView.setVisibility(View.GONE);
                        }

                        noDataView.setText("\u7a7a\u7a7a\u5982\u4e5f\uff0c\u53bb\u5236\u4f5c\u7167\u7247\u89c6\u9891\u5427");
                        goButton.setText("\u5236\u4f5c\u7167\u7247\u89c6\u9891");
                    }

                    if (videoList != null && !hasVideos()) {
                        noDataView.setVisibility(View.VISIBLE);
                        goButton.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // The whole scan is loaded in one pass, so load-more goes straight into its
                    // no-more state.
                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                    adapter.notifyDataSetChanged();

                    refreshCenterVisibility();
                    // A video-center host hides the title, and a ring-center host leaves it
                    // untouched. Any other host, or none, shows the title and refreshes the folder
                    // list with the newly grouped folders.
                    if (!(sourceFragment instanceof VideoRingCenterFragment)) {
                        if (sourceFragment instanceof VideoCenterFragment) {
                            titleView.setVisibility(View.GONE);
                        } else {
                            titleView.setVisibility(View.VISIBLE);

                            if (dirAdapter != null) {
                                dirAdapter.updateFolders(folderList);
                            }
                        }
                    }

                }
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        int eventId = event.value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventHelper.unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The load runs once: it needs the view created, the fragment visible and no earlier load.
        // Exposure is reported on each such call until dataLoaded is set.
        if (viewCreated && isVisibleToUser && !dataLoaded) {
            RuntimePermissionHelper.requestStoragePermission(activity,
                    new Runnable() {
                        @Override
                        public void run() {
                            // On permission granted, this clears any earlier permission message,
                            // queues scan message 3 on the worker handler, and shows loading until
                            // message 4 hides it.
                            noDataView.setText("");
                            noDataView.setVisibility(View.GONE);

                            Message msg = new Message();
                            msg.what = 3;
                            workerHandler.sendMessage(msg);

                            dataLoaded = true;
                            showLoading("", true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On permission denied, a video-center host shows the message in the
                            // empty view and other hosts get a toast. With no host, nothing is
                            // shown.
                            if (sourceFragment != null) {
                                if (sourceFragment instanceof VideoCenterFragment) {
                                    noDataView.setText("\u8bf7\u5f00\u542f\u5b58\u50a8\u6743\u9650");
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    showPermissionDenied();
                                }
                            }
                        }
                    }, null);


            if (sourceFragment != null) {

                if (sourceFragment instanceof VideoRingCenterFragment) {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCAL_RINGTONE_PAGE_EXPOSURE)
                            .setFromSource("\u6211\u7684-\u89c6\u9891\u94c3\u58f0-\u672c\u5730tab"));
                }

                if (sourceFragment instanceof VideoCenterFragment) {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCAL_RINGTONE_PAGE_EXPOSURE)
                            .setFromSource("\u9996\u9875-\u89c6\u9891\u94c3\u58f0-\u672c\u5730"));
                }
            }
        }

        // Runs on every visibility change, so the host's make control is shown again whenever this
        // tab becomes visible with videos loaded.
        refreshCenterVisibility();
    }


    /**
     * This method only ever shows the host's make control, and only when the tab is visible,
     * refresh mode is not 1, at least one real video exists and the API level is 18 or higher.
     * Hiding the control happens in the empty-state branch of onMessage.
     */
    public void refreshCenterVisibility() {
        if (getUserVisibleHint()) {
            if (refreshMode == 1) {
                return;
            }
            if (hasVideos()) {
                if (Build.VERSION.SDK_INT >= 18) {
                    if (sourceFragment instanceof VideoRingCenterFragment) {
                        ((VideoRingCenterFragment) sourceFragment).makeButton.setVisibility(View.VISIBLE);
                    }
                    if (sourceFragment instanceof VideoCenterFragment) {
                        ((VideoCenterFragment) sourceFragment).makeView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private boolean hasVideos() {
        // The header placeholder counts as one item except in the video center, where it is
        // removed. A list holding just the header is therefore treated as empty.
        int headerCount = sourceFragment instanceof VideoCenterFragment ? 0 : 1;
        return videoList != null && videoList.size() > headerCount;
    }

    /**
     * 存储权限被拒绝时提示
     */
    private void showPermissionDenied() {
        showToast("\u8bf7\u5f00\u542f\u5b58\u50a8\u6743\u9650");
    }

    private void hideList() {
        // Slides the folder list down by 300dp over 300ms, and only after that hides it and clears
        // listVisible.
        dirRecyclerView.animate().translationY(com.dalvilia.library.DensityUtil.dip2px(context, 300.0F)).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listVisible = false;
                dirRecyclerView.setVisibility(View.GONE);
            }
        }).start();
    }

    private void showList() {
        // The list is made visible before it slides back to its resting place, so it is drawn
        // during the animation. listVisible turns true when the slide ends.
        dirRecyclerView.setVisibility(View.VISIBLE);
        dirRecyclerView.animate().translationY(0).setDuration(280).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listVisible = true;
            }
        }).start();
    }

    public void setSourceFragment(Fragment fragment) {
        this.sourceFragment = fragment;
    }


    @Override
    public View getScrollView() {
        return recyclerView.getRecyclerView();
    }

    public void setFilterPath(String path) {
        this.filterPath = path;
    }


    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getRecyclerView() != null) {

            // A running jump is cancelled first so two animations never fight over the scroll
            // position.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getRecyclerView().getLayoutManager());
            int top = linearLayoutManager.findFirstVisibleItemPosition();
            // Near the top, when the first visible item is below 10, a smooth scroll is used.
            // Farther down, the animator steps the index from its current value to 0 within 300ms,
            // jumping with scrollToPosition each frame, so the time does not grow with distance;
            // from index 40 it passes 40, 39 and onward down to 0.
            if (top < 10) {
                recyclerView.getRecyclerView().smoothScrollToPosition(0);
            } else {
                scrollAnimator = ValueAnimator.ofInt(top, 0);
                scrollAnimator.setInterpolator(LINEAR_INTERPOLATOR);
                scrollAnimator.setDuration(300);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        recyclerView.getRecyclerView().scrollToPosition((Integer) animation.getAnimatedValue());
                    }
                });
                scrollAnimator.start();
            }
        }
    }


}

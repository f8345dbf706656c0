/*
 * Shows a two-tab chooser. Tab 0 lists local videos filtered by the source path, and tab 1 picks
 * photos. With two or more photos, the right title button starts generation. It checks the
 * network, shows a progress dialog (message 17) and fetches background music. It then downloads
 * the first ringtone, which fills progress from 0 to 50 (message 34). On success (message 51), the
 * selected photos are scaled into BitmapCache on the worker thread, raising progress to 100, and
 * message 68 opens PhotoPreviewActivity. The cancelled flag is shared by the main handler and the
 * worker runnable, and it stops each later stage once the fetch fails or the dialog is cancelled.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.firstpage.video.VideoLocalListFragment;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.video.merge.VideoApi;
import com.zaltatro.android.ringtone.video.merge.view.VideoMergeProgressDialog;
import com.zaltatro.android.ringtone.video.photo.PhotoPreviewActivity;
import com.zaltatro.android.ringtone.video.photo.fragment.ChoosePhotoFragment;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.sourcemix.preview.player.BitmapCache;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class VideoChoseUploadCenterFragment extends ShowLoadingTitleBarFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SimpleFragmentPagerAdapter pagerAdapter;

    ArrayList<Fragment> pageFragments;
    private VideoLocalListFragment localListFragment;
    private ChoosePhotoFragment photoFragment;

    String fromSource;
    ImageView bgImage;
    View rootView;

    /**
     * First entry of the fetched music list; it is downloaded, and its ring id is used to cancel
     * that download from the dialog.
     */
    private Ringtone selectedRingtone;
    /**
     * Replaced by each fetched list; index 0 is later swapped for the selected ringtone, and the
     * whole list is passed to the preview.
     */
    private ArrayList<Ringtone> ringtoneList = new ArrayList<>();
    /**
     * Created on the first message 17 and reused for every later generation.
     */
    private VideoMergeProgressDialog progressDialog;
    /**
     * Reset by every generateVideo call and set by a fetch error or by the dialog's cancel button.
     * The download result and the photo loop check it before going on.
     */
    private boolean cancelled;

    /**
     * The source value is stored under "from", and readArguments reads it back during initData.
     */
    public static VideoChoseUploadCenterFragment newInstance(String oid) {
        VideoChoseUploadCenterFragment fragment = new VideoChoseUploadCenterFragment();
        Bundle args = new Bundle();
        args.putString("from", oid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments bundle, fromSource keeps its current value.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromSource = bundle.getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_center, container, false);
        // Registration here pairs with the unregister in onDestroy.
        EventHelper.register(this);
        return rootView;
    }

    @Override
    protected void initViews(final View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        bgImage = (ImageView) view.findViewById(R.id.video_image_bg);
        view.findViewById(R.id.center_rl).setPadding(0, 0, 0, 0);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("上传视频");
        // The generate button starts hidden because page 0 is shown first; onPageSelected shows it
        // only on page 1.
        rightTextView.setText("生成视频");
        rightTextView.setVisibility(View.GONE);
        setLeftIconRes(R.drawable.upload_colosed);
        setTitleColor(getResources().getColor(R.color.first_tab_recommed_text_color));

        readArguments();
        pageFragments = new ArrayList<>();
        // Child fragments restored after recreation are looked up by pager tag and reused instead
        // of being built again. viewPager must already be set by initViews, because
        // getChildFragmentAt reads its id.
        localListFragment = (VideoLocalListFragment) getChildFragmentAt(0);
        photoFragment = (ChoosePhotoFragment) getChildFragmentAt(1);
        if (localListFragment == null) {
            localListFragment = VideoLocalListFragment.newInstance(0, 1);
        }
        if (photoFragment == null) {
            photoFragment = ChoosePhotoFragment.newInstance();
        }
        localListFragment.setSourceFragment(this);
        pageFragments.add(localListFragment);
        pageFragments.add(photoFragment);
        localListFragment.setSourceFragment(this);
        // Local videos are narrowed to the path that came in as the source value.
        localListFragment.setFilterPath(fromSource);

        Resources resource = KGRingApplication.getMyApplication().getApplication().getResources();
        // Each title is written onto the tab with the same index, so the array must not have more
        // entries than the two pages.
        String[] titles = resource.getStringArray(R.array.video_upload_center);
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        try {
            // 设置页面保留的数量
            viewPager.setOffscreenPageLimit(pageFragments.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout.setupWithViewPager(viewPager);

        // 设置字体内容
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        //本地视频
                        rightTextView.setVisibility(View.GONE);
                        break;
                    case 1:
                        //选择照片
                        rightTextView.setVisibility(View.VISIBLE);
                        if (bgImage != null && bgImage.getVisibility() == View.VISIBLE) {
                            CommonPrefs.saveBoolean(hostActivity, PrefKeys.videoChosePhotoKey, true);
                            bgImage.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        photoFragment.setSelectionListener(new ChoosePhotoFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                // Zero or one selected photo gives one title colour and two or more give the
                // other, matching the two-photo minimum that the button enforces.
                if (selectedCount <= 1)
                    setTitleColor(getResources().getColor(R.color.first_tab_recommed_text_color));
                else
                    setTitleColor(getResources().getColor(R.color.first_tab_text_color));
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoFragment != null) {
                    // At least two selected paths are needed. For example, one path only shows the
                    // toast, while two start generateVideo.
                    if (photoFragment.getSelectedPaths().size() > 1) {
                        generateVideo();
                    } else {
                        ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "最少选择2张照片哦");
                    }
                }
            }
        });
        // The hint is shown only while the stored preference is still false.
        if (!CommonPrefs.getBooleanOrDefault(hostActivity, PrefKeys.videoChosePhotoKey, false) && bgImage != null) {
            // 为保证准确定位到图片位置，延迟执行
            bgImage.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 首先获取指定的tabView
                        TabLayout.TabItem tabItem = tabLayout.getTabAt(1);
                        if (tabItem != null) {
                            TextView textView = tabItem.tabView.getmTextView();
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
                            lp.rightMargin = textView.getLeft() + textView.getWidth();
                            bgImage.setLayoutParams(lp);
                            bgImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * Builds the "android:switcher:<pager id>:<index>" tag and returns null when no child fragment
     * holds it.
     */
    public Fragment getChildFragmentAt(int index) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:"
                + viewPager.getId() + ":" + index);
    }

    @Override
    protected void onWorkerMessage(Message msg) {

    }

    /**
     * 获取相应事件以及参数
     *
     * @param data
     */
    @Subscribe
    public void onEvent(EventData data) {
        int type = data.value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    /**
     * Calls made before initViews has run are ignored.
     */
    public void setCurrentPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    private void generateVideo() {
        // Cleared on each attempt, so a cancel from a previous run does not block this one.
        cancelled = false;
        if (!NetworkUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), getResources().getString(R.string.no_net));
        } else {
            // Message 17 shows or reuses the progress dialog at 0 before the music request starts.
            handler.sendEmptyMessage(17);
            VideoApi.fetchRingBackMusic(KGRingApplication.getMyApplication().getApplication(), 0L, new LoadCallback<ArrayList<Ringtone>>() {
                @Override
                public void onError(String err, int code) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Setting cancelled here stops any later stage that is still pending.
                    cancelled = true;
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "服务器开小差");
                }

                @Override
                public void onSuccess(ArrayList<Ringtone> datas) {
                    ringtoneList = datas;
                    // The list is stored even after a cancel, but the download starts only when
                    // not cancelled and at least one ringtone came back.
                    if (!cancelled && ringtoneList.size() > 0) {
                        selectedRingtone = ringtoneList.get(0);
                        downloadRingtone(KGRingApplication.getMyApplication().getApplication(), selectedRingtone);
                    }
                }

            });
        }
    }

    /**
     * Every download callback is forwarded through handler, so the dialog is updated in onMessage
     * or in a posted runnable.
     */
    public void downloadRingtone(final Context context, Ringtone mRingtone) {
        RingtoneSetter.applyRingtone(context, mRingtone, "", 0, new DownloadCallback() {

            @Override
            public void onProgress(Ringtone ringtone, int progress) {
                Message message = new Message();
                message.what = 34;
                // Halving maps the download's progress into the first half of the dialog's range;
                // for example, 60 becomes 30. Photo scaling fills 50 to 100.
                message.arg1 = (int) (progress * 0.5f);
                handler.sendMessage(message);
            }

            @Override
            public void onDownloading(Ringtone ringtone, int type, int total) {

            }

            @Override
            public void onPause(Ringtone ringtone, int type, int reusetime) {

            }

            // Built once per callback object and posted on failure; it shows the error toast and
            // closes the dialog.
            private Runnable mFailedRunnable = new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "下载配乐出错");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            };

            @Override
            public void onFailure(Ringtone ringtone, int type, Exception e) {
                handler.post(mFailedRunnable);
            }

            @Override
            public boolean onSuccess(Ringtone ringtone, int type) {
                Message message = new Message();
                message.what = 51;
                // The downloaded ringtone travels in obj to message 51.
                message.obj = ringtone;
                handler.sendMessage(message);
                return true;
            }

            @Override
            public void onStart(Ringtone ringtone) {

            }

        }, false, false, false, false);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 17:
                if (progressDialog == null) {
                    progressDialog = new VideoMergeProgressDialog(hostActivity);
                    // The cancel button closes the dialog, flags cancellation and cancels the
                    // current ringtone's download by its ring id when one is known.
                    progressDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            cancelled = true;
                            if (selectedRingtone != null && selectedRingtone.getRingId() != null) {
                                DownloadServiceClient.cancelDownload(selectedRingtone.getRingId());
                            }
                        }
                    });
                }
                progressDialog.show();
                // Progress is reset on every show because the dialog object is reused across runs.
                progressDialog.setProgress(0);
                progressDialog.setHint("照片视频生成中");
                break;
            case 34:
                int progress = msg.arg1;
                progressDialog.setProgress(progress);
                break;
            case 51:
                Ringtone ringtone = (Ringtone) msg.obj;
                // A download that finishes after a cancel is ignored.
                if (!cancelled) {
                    selectRingtone(ringtone);
                }
                break;
            case 68:
                progressDialog.dismiss();
                // obj holds the path list built by extractPhotoFrames.
                ArrayList<String> paths = (ArrayList<String>) msg.obj;
                Intent intent = new Intent(KGRingApplication.getMyApplication().getApplication(), PhotoPreviewActivity.class);
                intent.putStringArrayListExtra("paths", paths);
                intent.putExtra("rings", ringtoneList);
                // The source is passed on under "fo", the same key VideoChoseUploadActivity reads.
                intent.putExtra("fo", fromSource);
                startActivity(intent);
                break;
        }
    }

    private void selectRingtone(Ringtone ringtone) {
        // The ringtone is written back at index 0, so the list sent to the preview carries the
        // selected entry. Index 0 exists because a download starts only from a non-empty list.
        ringtone.setSelected(true);
        ringtoneList.set(0, ringtone);
        // 抽帧处理
        extractPhotoFrames();
    }

    private void extractPhotoFrames() {
        // Scaling runs on the worker handler, and results return to onMessage through handler.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cache is emptied before each run, so only this run's photos are in it.
                BitmapCache.clearCache();
                ArrayList<String> paths = new ArrayList<>();
                // cancelled is checked for each photo, so a cancel stops scaling any further
                // photos.
                for (int i = 0; i < photoFragment.getSelectedPaths().size(); i++) {
                    if (!cancelled) {
                        String path = photoFragment.getSelectedPaths().get(i);
                        // Below API 18 no path is added, and the preview then receives an empty
                        // list.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            paths.add(BitmapCache.scaleToCache(path));

                            Message message = new Message();
                            message.what = 34;
                            // The last photo is forced to 100 because integer division falls
                            // short. With 3 photos, the step is 50/3 = 16, giving 66, 82 and then
                            // 100 instead of 98.
                            message.arg1 = i == photoFragment.getSelectedPaths().size() - 1 ?
                                    100 : 50 + (50 / photoFragment.getSelectedPaths().size()) * (i + 1);
                            handler.sendMessage(message);
                        }
                    }
                }
                // The preview opens only when the run was not cancelled.
                if (!cancelled) {
                    Message message = new Message();
                    message.what = 68;
                    message.obj = paths;
                    handler.sendMessage(message);
                }
            }
        });
    }
}

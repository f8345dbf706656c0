/*
 * Hosts a full-screen pager of videos, filled in initData from one of three sources in priority
 * order: a list held on the application object, a video passed in the arguments, or a single video
 * fetched by id. showVideos installs the adapter and, after layout, starts the current page and
 * may open the comment panel once. Each page is tagged with its position so findHolder can reach
 * its holder. playPage uses that to stop the previous page and play the new one, and onPause and
 * onDestroyView act on the page currentIndex names. The adapter, the page listener and the
 * lifecycle hooks all share videos and currentIndex.
 */
package com.zaltatro.android.ringtone.video.detail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.share.ShareHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.VideoLikeHelper;
import com.zaltatro.android.ringtone.video.comment.VideoCommentListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The video detail pager: one page a video (from the list the caller handed over, one video, or
 * one fetched by id); the page in view plays, and each page offers like, comment, share and "set
 * as call video". IS_COMMENT_SHOW 1 opens the comment panel of the first video shown.
 */
public class VideoDetailFragment extends ShowLoadingTitleBarFragment {

    private final List<VideoShow> videos = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * -1 means nothing has played yet, so a first playPage(0) is not skipped as a repeat and
     * findHolder returns null for the old page.
     */
    private int currentIndex = -1;
    private String fromInfo;
    /**
     * A value of 2 hides the share button on every page; any other value shows it.
     */
    private int showShare;
    /**
     * A value of 1 opens comments for the first shown video; showVideos resets it to 0 so this
     * happens once.
     */
    private int showComment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_detail, container, false);
    }

    @Override
    protected void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.video_view_pager);
        // Swipes drive playback. The first page is started from showVideos once its view exists.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                playPage(position);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleBarVisible(false);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        int pageIndex = args.getInt("PAGE_INDEX", 0);
        int position = args.getInt("VIDEO_POS", 0);
        showShare = args.getInt("IS_SHOW_SHARE", 0);
        showComment = args.getInt("IS_COMMENT_SHOW", 0);
        fromInfo = args.getString("FROM_INFO");
        VideoShow videoShow = args.getParcelable("VIDEO_INFO");
        String videoId = args.getString("VIDEO_ID");
        List<VideoShow> list = KGRingApplication.getMyApplication().videoDetailShowList;
        // PAGE_INDEX of zero or more with a non-empty shared list wins, and VIDEO_POS picks the
        // start page. Otherwise a passed video lacking a url is fetched, and otherwise the passed
        // video is shown alone.
        if (pageIndex >= 0 && list != null && !list.isEmpty()) {
            // The elements are copied into this fragment's own list, so later changes to the
            // shared list do not alter the pager.
            videos.addAll(list);
            showVideos(position);
        } else if (videoShow == null || TextUtils.isEmpty(videoShow.url)) {
            // VIDEO_ID takes precedence over the passed video's id; with neither, an empty id is
            // requested. For example, a null VIDEO_ID and a passed video with id "v1" but no url
            // requests "v1".
            loadVideo(!TextUtils.isEmpty(videoId) ? videoId : videoShow == null ? "" : videoShow.video_id);
        } else {
            videos.add(videoShow);
            showVideos(0);
        }
    }

    private void loadVideo(String videoId) {
        showLoading("加载中", true);
        RingApi.getInstance().requestVideoDetail(videoId, new HttpRequestHelper.ResponseListener<String>() {
            @Override
            public void onSuccess(String string, HttpError error) {
                hideLoading();
                RingBackMusicRespone<VideoShow> respone = HttpRequestHelper.fromJsonType(string,
                        new TypeToken<RingBackMusicRespone<VideoShow>>() {
                        }.getType());
                // isAdded guards the case where the fragment was detached while the request was in
                // flight, when its activity and views are gone.
                if (respone != null && respone.getResponse() != null && isAdded()) {
                    videos.add(respone.getResponse());
                    showVideos(0);
                } else if (isAdded()) {
                    ToastUtil.showToast(getActivity(), "视频不存在或已删除");
                }
            }

            @Override
            public void onError(int code, String msg, HttpError httperror) {
                hideLoading();
                if (isAdded()) {
                    ToastUtil.showToast(getActivity(), TextUtils.isEmpty(msg) ? "网络不给力" : msg);
                }
            }
        }, new HttpError());
    }

    private void showVideos(final int position) {
        // A fresh adapter replaces any earlier one, so instantiateItem rebuilds every page from
        // the current videos list.
        viewPager.setAdapter(new DetailPagerAdapter());
        viewPager.setCurrentItem(position, false);
        // Deferred until the pager has laid out its pages. Before then findHolder finds nothing,
        // and playPage would record currentIndex without playing, so later calls for that page
        // would return early.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                playPage(viewPager.getCurrentItem());
                if (showComment == 1) {
                    showComment = 0;
                    showComments(videos.get(viewPager.getCurrentItem()));
                }
            }
        });
    }

    /**
     * The comment panel lies over the pager; it removes itself when closed.
     */
    private void showComments(VideoShow show) {
        // replace keeps at most one comment panel in the container. commitAllowingStateLoss lets
        // this run from clicks or posted callbacks without throwing after the state is saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.video_comment_container, VideoCommentListFragment.newInstance(show))
                .commitAllowingStateLoss();
    }

    /**
     * Only the page in view plays; the one left behind stops.
     */
    private void playPage(int position) {
        // Repeats of the current page and out-of-range positions are ignored; with three videos,
        // both 3 and -1 return here.
        if (position == currentIndex || position < 0 || position >= videos.size()) {
            return;
        }
        VideoDetailViewHolder old = findHolder(currentIndex);
        if (old != null) {
            old.player.stopPlayback();
            // The cover is shown again over the stopped player.
            old.coverView.setVisibility(View.VISIBLE);
        }
        // Set even when the new page has no holder yet, so a later call for the same position
        // returns early.
        currentIndex = position;
        VideoDetailViewHolder holder = findHolder(position);
        if (holder != null) {
            VideoShow show = videos.get(position);
            holder.player.play(show.url, show.video_hash);
        }
    }

    private VideoDetailViewHolder findHolder(int position) {
        if (position < 0 || viewPager == null) {
            return null;
        }
        // Matches the Integer tag set in instantiateItem. Pages the adapter has destroyed are no
        // longer children, so they yield null.
        View page = viewPager.findViewWithTag(position);
        // The holder is read from the tag_video_detail key, a separate slot from the position tag.
        return page == null ? null : (VideoDetailViewHolder) page.getTag(R.id.tag_video_detail);
    }

    private void bindPage(final VideoDetailViewHolder holder, final VideoShow show) {
        holder.titleText.setText(show.content);
        holder.likeText.setText(String.valueOf(show.like_cnt));
        holder.likeText.setSelected(show.is_like == 1);
        holder.shareText.setText(String.valueOf(show.share_num));
        holder.commentText.setText(String.valueOf(show.comment_count));
        // Counts and like state come from the VideoShow object, which the like click updates in
        // place.
        holder.shareText.setVisibility(showShare == 2 ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(show.cover_url)) {
            // Without a cover url the cover view keeps whatever the layout gives it.
            Glide.with(this).load(show.cover_url).into(holder.coverView);
        }
        holder.likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the like: a video with is_like 1 is unliked, and any other value is
                // liked.
                final boolean like = show.is_like != 1;
                VideoLikeHelper.likeVideo(getActivity(), show, like, new ComCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Local state changes only after the server call succeeds; for example,
                        // unliking at like_cnt 10 gives 9 with is_like 0.
                        show.is_like = like ? 1 : 0;
                        show.like_cnt += like ? 1 : -1;
                        holder.likeText.setText(String.valueOf(show.like_cnt));
                        holder.likeText.setSelected(like);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        ToastUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "操作失败" : message);
                    }
                });
            }
        });
        holder.commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments(show);
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareHelper().share(getActivity(), holder.itemView, 0, show, 0, fromInfo, null);
            }
        });
        holder.setText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openVideoSetPage(getActivity(), show, fromInfo);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the current page is paused, and nothing here resumes it.
        VideoDetailViewHolder holder = findHolder(currentIndex);
        if (holder != null) {
            holder.player.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops playback before super, while the pager's pages can still be reached through
        // findHolder.
        VideoDetailViewHolder holder = findHolder(currentIndex);
        if (holder != null) {
            holder.player.stopPlayback();
        }
        super.onDestroyView();
    }

    private class DetailPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_video_detail, container, false);
            VideoDetailViewHolder holder = new VideoDetailViewHolder(page);
            // findHolder looks pages up by this position tag.
            page.setTag(position);
            bindPage(holder, videos.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            VideoDetailViewHolder holder = (VideoDetailViewHolder) page.getTag(R.id.tag_video_detail);
            if (holder != null) {
                // A page destroyed after being swiped far enough stops its own player, so it does
                // not keep playing off screen.
                holder.player.stopPlayback();
            }
            container.removeView(page);
        }
    }
}

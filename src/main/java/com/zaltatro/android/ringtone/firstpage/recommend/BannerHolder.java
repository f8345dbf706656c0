/*
 * Renders one banner page for the carousel library. createView builds a single ImageView kept in
 * this holder. UpdateUI fills it from a BannerListItem and installs a click handler that logs a
 * statistics event and then navigates by the item's goto type. createView must run before
 * UpdateUI, which writes into that view.
 */
package com.zaltatro.android.ringtone.firstpage.recommend;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.BannerListItem;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;

/**
 * 轮播图的一页：显示图片，点击按gotoType跳转(1歌单 2歌手 3带标题网页 4网址)
 */
public class BannerHolder<T> implements Holder<T> {

    private ImageView imageView;
    private Object fragment;
    /**
     * Prefixed to the banner title in the click statistics value; set through setSource.
     */
    private String source = "";

    public void setFragment(Object fragment) {
        this.fragment = fragment;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, T data) {
        // Data of any other type leaves the view as it was, with no image or click handler change.
        if (!(data instanceof BannerListItem)) {
            return;
        }
        final BannerListItem item = (BannerListItem) data;
        Glide.with(context).load(item.getImgUrl()).placeholder(R.drawable.ktv_pic_loading).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEventWithValue(context, "V360_banner_click", source + item.getTitle());
                // Types outside 1 to 4 only record the statistics event.
                switch (item.getGotoType()) {
                    case 1:
                        // gotoId must parse as an int; a non-numeric id is caught and nothing
                        // opens.
                        try {
                            PageNavigator.openKGTopicRingtonePage(context, Integer.parseInt(item.getGotoId()),
                                    item.getBehName(), item.getBehurl(), "V360_hometab_recommendsong_playlist", false, item.getSubtype());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Opening a singer page needs an Activity; with another context type the
                        // click only logs the event.
                        if (context instanceof Activity) {
                            PageNavigator.openSingerHomePageWithBehavior((Activity) context, item.getSingerName(),
                                    "V360_hometab_recommendsong_playlist", item.getBehName(), false);
                        }
                        break;
                    case 3:
                        PageNavigator.openWebPageWithTitle(context, item.getBehName(), item.getGotoUrl(), false);
                        break;
                    case 4:
                        PageNavigator.openUrlInBrowser(context, item.getGotoUrl(), false);
                        break;
                }
            }
        });
    }
}

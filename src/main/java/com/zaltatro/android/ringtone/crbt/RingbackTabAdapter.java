/*
 * Adapts a list of rank entries to a RecyclerView, one row per entry with a square icon and a
 * name. Every position reports rankType, so a single holder type and layout serve all rows. The
 * framework callbacks only forward to the public create, bind and recycle methods, which do the
 * work.
 */
package com.zaltatro.android.ringtone.crbt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.RecommenList;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ScreenUtils;

import java.util.List;

public class RingbackTabAdapter extends RecyclerView.Adapter {
    private static final String logTag = RingbackTabAdapter.class.getSimpleName();
    private Context context;
    /**
     * Kept by reference; changes to the caller's list show up here once the caller notifies the
     * adapter.
     */
    private final List<RecommenList.RankInfoList> rankList;


    public RingbackTabAdapter(List<RecommenList.RankInfoList> rankInfoList, Context context) {
        this.rankList = rankInfoList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, so every TabViewHolder looks up its icon and title views.
        return RingbackTabAdapter.TabViewHolder.rankType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTabViewHolder((TabViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleTabViewHolder((TabViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView iconView;
        public TextView titleView;
        public static final int rankType = 1;
        public int viewType;
        public RecommenList.RankInfoList rankInfo;

        /**
         * Views are looked up only for rankType; any other viewType would leave iconView and
         * titleView null.
         */
        public TabViewHolder(View rootVIew, int viewType) {
            super(rootVIew);
            this.rootView = rootVIew;
            this.viewType = viewType;

            // 判断类型
            if (rankType == viewType) {
                iconView = ((ImageView) rootView.findViewById(R.id.crbt_tab_item_imag));
                titleView = ((TextView) rootView.findViewById(R.id.crbt_tab_item_content));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        Logger.logDebugTagged(logTag, "into onCreateViewHolder ,viewType=" + viewType);
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_crbt_tab, parent, false);
        return new TabViewHolder(rootView, viewType);
    }

    public void bindTabViewHolder(final TabViewHolder holder, final int position) {

        int viewType = getItemViewType(position);


        Logger.logDebugTagged(logTag, "into onBindViewHolder position=" + position + ",viewType=" + viewType);

        if (TabViewHolder.rankType == viewType) {
            holder.rankInfo = rankList.get(position);
            ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
            // The icon side is one tenth of the screen width, and the height equals it (width * 80
            // / 80). A 1080 px wide screen gives a 108 x 108 icon.
            layoutParams.width = ScreenUtils.getScreenWidth(context) / 10;
            layoutParams.height = layoutParams.width * 80 / 80;
            holder.iconView.setLayoutParams(layoutParams);

            ImageLoader.loadRoundedImage(rankList.get(position).getIconUrl(), holder.iconView, R.drawable.default_round);

            holder.titleView.setText("" + holder.rankInfo.getCtName());
        }
    }

    public void recycleTabViewHolder(TabViewHolder holder) {
        // Calls the base RecyclerView.Adapter hook directly; nothing in the holder is cleared
        // here.
        super.onViewRecycled(holder);

        Logger.logDebugTagged(logTag, "into onViewRecycled");
    }
}

/*
 * Lists ranked ringtone works in a RecyclerView, each with a rounded cover image and the ring
 * name, and opens a ringtone's detail page when its cover is tapped. onCreateViewHolder inflates
 * the works item layout, and onBindViewHolder casts the holder and forwards it to bindHolder.
 * bindHolder chooses a cover URL from the RankInfo, loads it, sets the name and attaches the click
 * handler. The click handler converts the RankInfo to a Ringtone, navigates with the adapter's
 * stored context and reports a click event. The constructor's list is read directly for both the
 * count and binding.
 */
package com.zaltatro.android.ringtone.firstpage.community.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.image.RoundedCornerTransformation;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.List;

public class RankWorksAdapter extends RecyclerView.Adapter {
    private static final String TAG = RankWorksAdapter.class.getSimpleName();
    private final List<RankInfo> rankList;
    private Context context;

    public RankWorksAdapter(List<RankInfo> rankList, Context context) {
        this.rankList = rankList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets any recycled holder be reused for any position.
        return 1;
    }

    @Override
    public WorksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_ring_detail_more_works,
                        parent, false);
        // The view type is stored in the holder's position field, so that field is always 1 rather
        // than the row index.
        return new WorksViewHolder(view, viewType);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates WorksViewHolder instances.
        bindHolder((WorksViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((WorksViewHolder) holder);
    }

    public class WorksViewHolder extends RecyclerView.ViewHolder {

        public RankInfo rankInfo;
        public int position;
        public ImageView coverView;
        public TextView nameView;
        public View itemView;

        public WorksViewHolder(View itemView, int position) {
            super(itemView);
            this.itemView = itemView;
            this.position = position;
            coverView = (ImageView) itemView.findViewById(R.id.user_works_img);
            nameView = (TextView) itemView.findViewById(R.id.works_name);
        }

    }

    /**
     * Same construction as onCreateViewHolder, from the same layout, for callers building holders
     * themselves.
     */
    public WorksViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_ring_detail_more_works,
                        parent, false);
        WorksViewHolder viewHolder = new WorksViewHolder(view, viewType);

        return viewHolder;
    }

    public void bindHolder(final WorksViewHolder holder, final int position) {
        holder.rankInfo = rankList.get(position);

        // Starts empty, so the loader receives "" when no source applies; for example, an item
        // with no DIY data and no image.
        String coverUrl = "";
        // Items with no DIY data, or with a subtype of zero or less, take the image head URL. Only
        // DIY items with a positive subtype use the DIY cover. Example: subtype 0 with DIY data
        // still takes getImage().getHead().
        if (holder.rankInfo.getDiy() == null || holder.rankInfo.getSubtype() <= 0) {
            if (holder.rankInfo.getImage() != null) {
                coverUrl = holder.rankInfo.getImage().getHead();
            }
        } else {
            coverUrl = holder.rankInfo.coverurl;
            // An empty cover URL and the literal "0" are both treated as no cover, so the DIY
            // user's head image is used instead.
            if (TextUtils.isEmpty(coverUrl) || coverUrl.equals("0")) {
                coverUrl = holder.rankInfo.getDiy().getDiy_user_headurl();
            }
        }
        // The same drawable serves as both the placeholder and the error image, and corners are
        // rounded with a radius of 10.
        ImageLoader.loadImage(coverUrl, holder.coverView, R.drawable
                .ktv_pic_loading, R.drawable.ktv_pic_loading, new RoundedCornerTransformation(10));
        holder.nameView.setText(holder.rankInfo.getRingName());

        // A new listener replaces the previous one on every bind. It reads holder.rankInfo when
        // clicked, so it always acts on the item bound most recently.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The converted Ringtone feeds both the navigation and every field of the reported
                // event, so both use the same values.
                Ringtone value = RankInfo.toRintone(holder.rankInfo);
                // Navigation uses the context passed to the adapter's constructor, not the tapped
                // view's context.
                PageNavigator.openRingtoneDetailWithMessage(context,  value, false, 0, true);
                // AUDIO_DETAIL_HOT_WORKS_CLICK
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.AUDIO_DETAIL_HOT_WORKS_CLICK)
                        .setSongHash(value.kg_hash)
                        .setMixId(value.mixId)
                        .setSongName(value.getName())
                        .setEventSource(Ringtone.getRingSource(value))
                        .setStyle( "音频"));
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the caller edits
        // the list.
        return rankList.size();
    }

    /**
     * Runs the base adapter's recycling, then logs; nothing on the holder is cleared.
     */
    public void recycleHolder(final WorksViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


}

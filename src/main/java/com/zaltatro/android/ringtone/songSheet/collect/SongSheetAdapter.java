/*
 * Binds collected song sheets to rows with a cover, title, song count and a hidden action panel.
 * Row, share and uncollect taps go to an ItemActionListener along with the sheet and its bound
 * position. The list is the caller's own reference, so changes made by the owner show up after a
 * notify call. Panel open state lives on each SongSheet as isPannelOpen rather than on the holder,
 * so it survives recycling, and the more button keeps at most one panel open across the list.
 */
package com.zaltatro.android.ringtone.songSheet.collect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.SongSheet;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

public class SongSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SongSheetAdapter.class.getSimpleName();
    private List<SongSheet> sheets;
    private Context context;
    /**
     * Views are looked up only for viewType 1; for any other type they stay null.
     */
    public class SongSheetViewHolder extends RecyclerView.ViewHolder {
        public SongSheet sheet;
        public View rootView;
        public int viewType;
        public ImageView sheetImage;
        public TextView titleText;
        public TextView countText;
        public LinearLayout secondLayout;
        public LinearLayout firstLayout;
        public TextView moreButton;
        public TextView cancelButton;
        public TextView shareButton;

        public SongSheetViewHolder(View view, int viewType) {
            super(view);
            this.rootView = view;
            this.viewType = viewType;

            if (viewType == 1) {
                sheetImage = (ImageView) view.findViewById(R.id.song_sheet_img);
                titleText = (TextView) view.findViewById(R.id.song_sheet_title);
                countText = (TextView) view.findViewById(R.id.song_sheet_num);
                moreButton = (TextView) view.findViewById(R.id.more_btn);
                cancelButton = (TextView) view.findViewById(R.id.cancel_collect);
                shareButton = (TextView) view.findViewById(R.id.song_share);
                secondLayout = (LinearLayout) view.findViewById(R.id.song_second);
                firstLayout = (LinearLayout) view.findViewById(R.id.line_first_ll);
            }
        }

        @Override
        public String toString() {
            // Relies on titleText, which is set only for viewType 1.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    // Store a reference to the item click listener
    ItemActionListener itemListener;

    /**
     * The list is kept as given, not copied.
     */
    public SongSheetAdapter(List<SongSheet> dataset, Context context) {
        this.sheets = dataset;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so onCreateViewHolder always inflates item_song_collect
        // and every holder has its views.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = null;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_collect, parent, false);
        }


        return new SongSheetViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvh, final int position) {
        int viewType = getItemViewType(position);
        final SongSheetViewHolder holder = (SongSheetViewHolder) rvh;
        // holder.sheet is reassigned on each bind, so the click handlers below read the sheet now
        // shown in the row.
        holder.sheet = sheets.get(position);
        if (viewType == 1) {
            holder.titleText.setText(holder.sheet.name);
            holder.countText.setText(holder.sheet.total + "首");
            ImageLoader.loadImage(holder.sheet.image, holder.sheetImage, R.drawable.ktv_pic_loading);
            // Visibility is set in both branches, so a recycled row never keeps another sheet's
            // panel state.
            if (holder.sheet.isPannelOpen) {
                holder.secondLayout.setVisibility(View.VISIBLE);
            } else {
                holder.secondLayout.setVisibility(View.GONE);
            }

            // These handlers are replaced on every bind and capture position as it was at bind
            // time; the listener tells the three apart by the clicked view's id.
            holder.firstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onItemClick(v, holder.sheet, position);
                    }

                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onItemClick(v, holder.sheet, position);
                    }

                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onItemClick(v, holder.sheet, position);
                    }

                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongSheet sheet = holder.sheet;
                    if (sheet != null){
                        // Example: sheet 2's panel is open and the more button on row 5 is tapped;
                        // row 5 opens, the loop closes every other sheet including 2, and all rows
                        // rebind. Closing a panel touches no other sheet.
                        sheet.isPannelOpen = !sheet.isPannelOpen;
                        SongSheet songSheet = sheets.get(position);
                        // keep only one item's panel open
                        if (songSheet.isPannelOpen){
                            int index = 0;
                            for (SongSheet ss: sheets) {
                                if (index != position){
                                    ss.isPannelOpen = false;
                                }
                                index++;
                            }
                        }
                        // A full refresh is used because any row's panel may have changed.
                        SongSheetAdapter.this.notifyDataSetChanged();
                    }

                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return this.sheets.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Every holder comes from onCreateViewHolder, so the cast always holds.
        handleViewRecycled((SongSheetViewHolder) holder);
    }

    /**
     * Hook for subclasses; here it only logs.
     */
    protected void handleViewRecycled(SongSheetViewHolder holder) {
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    // Allows click events to be caught
    public void setItemListener(ItemActionListener itemLisnter) {
        this.itemListener = itemLisnter;
    }


}

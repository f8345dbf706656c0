/*
 * Renders a vertical list of app sections, each row holding a title, a "more" link, a divider and
 * a nested two-column grid of that app's chat rooms fed by a LiveRoomAdapter. The RecyclerView
 * overrides route creation and binding through the public helpers createAppViewHolder and
 * bindAppViewHolder. Every position reports view type 1, so the holder always looks up its child
 * views and binding always takes the full path. The constructor keeps the caller's list by
 * reference, so rows added by the caller appear once it calls notifyDataSetChanged.
 */
package com.zaltatro.android.ringtone.firstpage.life;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ChatRoomListBean;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.List;

public class LiveAppAdapter extends RecyclerView.Adapter {
    private static final String TAG = LiveAppAdapter.class.getSimpleName();
    /**
     * Shared with the caller; getItemCount reads its size on each call, so the count follows
     * whatever the caller has added.
     */
    private List<ChatRoomListBean.DataBean.AppListBean> appList;
    private Context context;
    /**
     * Checked for null before each row tap is forwarded; while null, row taps do nothing.
     */
    private OnAppClickListener clickListener;


    /**
     * Views of one app section; every field except rootView and viewType is looked up only for
     * view type 1, which getItemViewType returns for every position.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind so the click handlers see the app bound at that moment, not the one the
         * holder was created for.
         */
        public ChatRoomListBean.DataBean.AppListBean app;
        public View rootView;
        public TextView titleView;
        public TextView moreView;
        public View dividerView;
        public RecyclerView recyclerView;
        public int viewType;

        public AppViewHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            this.viewType = viewType;
            if (viewType == 1) {
                recyclerView = (RecyclerView) itemView.findViewById(R.id.live_item_recyclerview);
                titleView = (TextView) itemView.findViewById(R.id.live_item_content);
                dividerView = itemView.findViewById(R.id.live_line2);
                moreView = (TextView) itemView.findViewById(R.id.live_more);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public LiveAppAdapter(List<ChatRoomListBean.DataBean.AppListBean> chatList, Context context) {
        this.appList = chatList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type; the viewType == 1 checks in the holder constructor and in
        // bindAppViewHolder both depend on this value.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createAppViewHolder(parent, viewType);

    }

    /**
     * 在RecyclerView调用该函数之前，创建ViewHolder的中转站（解耦合）
     *
     * @return AppViewHolder
     */
    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        Logger.logDebugTagged(TAG, "into onCreateViewHolder ,viewType=" + viewType);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_rv_live_index, parent, false);
        return new AppViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    /**
     * 在RecyclerView调用该函数之前，中转处理viewHolder的数据绑定
     */
    public void bindAppViewHolder(final AppViewHolder holder, int position) {
        // Read again from getItemViewType rather than from holder.viewType; the two agree because
        // only type 1 exists.
        int viewType = getItemViewType(position);
        Logger.logDebugTagged(TAG, "into onBindViewHolder position=" + position + ",viewType=" + viewType);
        if (viewType == 1) {
            holder.app = appList.get(position);
            List<ChatRoomListBean> chatRoomList = holder.app.getChat_room_list();
            // With no rooms the nested grid is cleared, so a recycled holder shows no other app's
            // rooms.
            if (chatRoomList != null && chatRoomList.size() > 0) {
                // A new room adapter and a new two-column GridLayoutManager are built on every
                // bind, and the room adapter is given this adapter's simple class name.
                LiveRoomAdapter roomAdapter = new LiveRoomAdapter(context, chatRoomList, getClass().getSimpleName());
                holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                holder.recyclerView.setAdapter(roomAdapter);
            } else {
                holder.recyclerView.setAdapter(null);
            }
            final String app_name=holder.app.getApp_name();
            // Names containing the first marker substring get the original-music icon; every other
            // name, including one matching the second marker, gets the radio icon.
            if(app_name.contains("原创")){
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_original_icon,0,0,0);
            }else {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_radio_icon,0,0,0);
            }
            holder.titleView.setText("" + holder.app.getApp_name());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition is read at tap time, so the index reflects inserts or
                        // removals made after this row was bound.
                        clickListener.onItemClick(holder.rootView, holder.getAdapterPosition());
                    }
                }
            });
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // App id starts at "1"; only a name with the second marker substring and not
                    // the first becomes "4", so a name matching neither also opens id "1".
                    String appid="1";
                    if(app_name.contains("原创")){
                        appid="1";
                    }else if(app_name.contains("电台")){
                        appid="4";
                    }
                    // The context is cast to Activity here, so this adapter has to be built with
                    // an Activity context for the link to work.
                    PageNavigator.openLiveListPage((Activity)context,appid,false);
                }
            });
            // Divider hidden on the first row only; set in both branches because a reused holder
            // may have been shown at another position.
            if (position > 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((AppViewHolder) holder);
    }

    public void recycleViewHolder(AppViewHolder holder) {
        // Only chains to the base implementation and logs; the nested room adapter stays attached
        // until the next bind replaces or clears it.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    /**
     * Receives the tapped row's root view and its current adapter position.
     */
    public interface OnAppClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Shows a row of round user avatars, one per UserInfo in the list handed to the constructor.
 * RecyclerView calls onCreateViewHolder to inflate the praise item layout. It then calls
 * onBindViewHolder, which casts the holder and hands off to bindHolder; bindHolder stores the user
 * on the holder and loads its image URL with a loading placeholder. The adapter keeps the caller's
 * list by reference and never notifies on its own, so the caller must refresh it after changing
 * the list. Recycling goes through recycleHolder, which runs the base behaviour and logs a debug
 * line.
 */
package com.zaltatro.android.ringtone.firstpage.community.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

public class PraiseAdapter extends RecyclerView.Adapter {
    private static final String TAG = PraiseAdapter.class.getSimpleName();
    private final List<User.UserInfo> userList;
    private Context context;

    public PraiseAdapter(List<User.UserInfo> userList, Context context) {
        this.userList = userList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, so a recycled holder can be reused at any
        // position.
        return 1;
    }

    @Override
    public PraiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_ring_detail_praise,
                        parent, false);
        // The view type, not the adapter position, goes into the holder's position field, so that
        // field is always 1 here.
        return new PraiseViewHolder(view, viewType);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates PraiseViewHolder instances.
        bindHolder((PraiseViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((PraiseViewHolder) holder);
    }

    public class PraiseViewHolder extends RecyclerView.ViewHolder {

        public User.UserInfo user;
        public int position;
        public ImageView avatarView;

        public View itemView;

        public PraiseViewHolder(View itemView, int position) {
            super(itemView);
            this.itemView = itemView;
            this.position = position;
            avatarView = (ImageView) itemView.findViewById(R.id.user_praise_img);
        }

    }

    /**
     * Builds the same holder from the same layout as onCreateViewHolder, for callers that create
     * holders directly rather than through RecyclerView.
     */
    public PraiseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_ring_detail_praise,
                        parent, false);
        PraiseViewHolder viewHolder = new PraiseViewHolder(view, viewType);

        return viewHolder;
    }

    public void bindHolder(final PraiseViewHolder holder, final int position) {
        // position must lie between 0 and userList.size() - 1. The user is kept on the holder so
        // later code can read the row's data from it.
        holder.user = userList.get(position);
        ImageLoader.loadRoundedImage(holder.user.getImage_url(),
                holder.avatarView,
                R.drawable.ktv_pic_loading);

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Called from onViewRecycled; it delegates to the base adapter's recycling, then writes a
     * debug log entry.
     */
    public void recycleHolder(final PraiseViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


}

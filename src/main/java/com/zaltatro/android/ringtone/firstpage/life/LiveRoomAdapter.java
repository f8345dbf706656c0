/*
 * Binds a list of chat rooms to card rows showing the anchor's nickname, the room title, a
 * listener count, a status badge and a cover image. setRooms keeps the caller's list by reference,
 * or an empty list for null, so rooms the owner adds later appear after notifyDataSetChanged.
 * Tapping a card sends guests to the check page and otherwise starts LiveLoginManager's sign-in
 * chain. It serves both as the nested grid built by LiveAppAdapter and as the full grid in
 * VideoLivesListFragment.
 */
package com.zaltatro.android.ringtone.firstpage.life;

import android.app.Activity;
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
import com.zaltatro.android.ringtone.model.ChatRoomListBean;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomAdapter extends RecyclerView.Adapter {
    private final String tag;
    private Context context;
    private List<ChatRoomListBean> roomList;
    /**
     * When true, taps on a room whose id is zero or negative show a toast and stop there; it
     * starts false.
     */
    private boolean showStatusCheck = false;
    private int mode = 0;

    public LiveRoomAdapter(Context c, List<ChatRoomListBean> rooms, String currTag) {
        this.context = c;
        setRooms(rooms);
        tag = currTag;
    }

    public void setRooms(List<ChatRoomListBean> rooms) {
        // On the first call roomList is null, so the branch always runs; later, a list equal to
        // the current one by equals leaves the current instance in place.
        if (roomList == null || !roomList.equals(rooms)) {
            if (rooms == null) {
                // Null input becomes an empty list so getItemCount returns 0 instead of failing.
                roomList = new ArrayList<ChatRoomListBean>();
            } else {
                roomList = rooms;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createRoomViewHolder(parent, viewType);
    }

    /**
     * 在RecyclerView调用该函数之前，创建ViewHolder的中转站（解耦合）
     * @return RoomViewHolder
     */
    public RoomViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new RoomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_farm_prelive, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoomViewHolder((RoomViewHolder) holder, position);
    }

    /**
     * 在RecyclerView调用该函数之前，中转处理viewHolder的数据绑定
     */
    public void bindRoomViewHolder(RoomViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }


    /**
     * Non-static inner class, so bind and the click handler read the adapter's roomList, context
     * and showStatusCheck directly.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {


        private final ImageView coverImage;
        private final TextView nicknameView;
        private final TextView memoView;
        private final TextView fansView;
        private final TextView typeView;
        /**
         * Set by bind; the click handler reads this field at tap time, so it acts on the room the
         * holder currently shows.
         */
        private ChatRoomListBean room;

        public RoomViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_img);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            memoView = (TextView) itemView.findViewById(R.id.tv_memo);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            fansView = (TextView) itemView.findViewById(R.id.tv_fans);
            // The listener is attached once per holder here, not on each bind, and relies on room
            // being set before any tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showStatusCheck && room.getRoom_id() <= 0) {
                        ToolUtils.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "房间ID不合法!");
                    } else {
                        // Guests go to the check page and return early, so they never start the
                        // sign-in chain; context has to be an Activity for this cast.
                        if (KGRingApplication.getMyApplication().isGuest()) {
                            PageNavigator.openCheckPage((Activity)context,0,false,false);
                            return;
                        }
                        LiveLoginManager.getInstance().startLogin();
                    }
                }
            });
        }

        public void bind(int position) {
            room = roomList.get(position);
            nicknameView.setText("主播-" + room.getAnchor().getNick_name());
            // A null or empty title hides the memo line; visibility is set in both branches
            // because holders are reused across rooms.
            if (TextUtils.isEmpty(room.getTitle())) {
                memoView.setVisibility(View.GONE);
            } else {
                memoView.setVisibility(View.VISIBLE);
                memoView.setText(room.getTitle());
            }
            StringBuilder sb = new StringBuilder();
            sb.append("观众: ").append(room.getListener_cnt());
            typeView.setVisibility(View.VISIBLE);
            // Status "1" and "2" pick different badge backgrounds; any other value, including
            // null, hides the badge. The listener count text is the same in all three branches.
            if ("1".equals(room.getStatus())) {
                typeView.setBackgroundResource(R.drawable.main_rec_prelive_online_icon);
                fansView.setText(sb.toString());
            } else if ("2".equals(room.getStatus())) {
                fansView.setText(sb.toString());
                typeView.setBackgroundResource(R.drawable.main_rec_prelive_preshow_icon);
            } else {
                typeView.setVisibility(View.GONE);
                fansView.setText(sb.toString());
            }
            ImageLoader.loadImage(room.getImg_url(), coverImage, R.drawable.loading_picture_life);
        }
    }
}

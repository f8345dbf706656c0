/*
 * Lists users in a plain adapter view, each row showing a rounded avatar and a nickname. addUsers
 * appends to an internal list that starts empty, getView reuses a row's holder through the view
 * tag, and bindUser fills that holder from the user at the position.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OutcallFriendAdapter extends BaseContextAdapter {
    private List<User.UserInfo> users = new ArrayList<User.UserInfo>();


    public OutcallFriendAdapter(Context context) {
        super(context);
    }

    /**
     * Appends rather than replaces, and no notify method is called here; a null list is ignored.
     */
    public void addUsers(List<User.UserInfo> tempList) {
        if (tempList == null) {
            return;
        }
        for (User.UserInfo userInfo : tempList) {
            users.add(userInfo);
        }
    }

    public int getCount() {
        return users.size();
    }

    /**
     * Returns null rather than throwing for positions at or past the end.
     */
    public Object getItem(int position) {
        if (users == null) {
            return null;
        }
        if (users.size() <= position) {
            return null;
        }
        return users.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        OutcallFriendAdapter.FriendViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so no parent supplies layout params for the item's root
            // attributes.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_item_outcall_friend, null);
            holder = new OutcallFriendAdapter.FriendViewHolder();
            // Records only the position the view was first created for; it is not updated when the
            // view is reused.
            holder.position = position;
            holder.photo = (ImageView) convertView.findViewById(R.id.outcall_user_photo);
            holder.name = (TextView) convertView.findViewById(R.id.outcall_local_friendName);
            convertView.setTag(holder);
        } else {
            holder = (OutcallFriendAdapter.FriendViewHolder) convertView.getTag();
        }
        bindUser(holder, users.get(position));
        return convertView;
    }

    public void bindUser(OutcallFriendAdapter.FriendViewHolder friendViewHolder, User.UserInfo user) {
        friendViewHolder.name.setText(user.getNickname());
        // The loading drawable shows until the avatar at image_url arrives.
        ImageLoader.loadRoundedImage(user.getImage_url(), friendViewHolder.photo, R.drawable.pic_userhead_loading);
    }


    public static final class FriendViewHolder {
        public int position;
        private ImageView photo;
        private TextView name;
    }
}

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

    public Object getItem(int position) {
        if (users == null) {
            return null;
        }
        if (users.size() <= position) {
            return null;
        }
        return users.get(position);
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        OutcallFriendAdapter.FriendViewHolder localFriendViewHolder;
        if (paramView == null) {
            paramView = LayoutInflater.from(this.context).inflate(R.layout.adapter_item_outcall_friend, null);
            localFriendViewHolder = new OutcallFriendAdapter.FriendViewHolder();
            localFriendViewHolder.position = paramInt;
            localFriendViewHolder.photo = (ImageView) paramView.findViewById(R.id.outcall_user_photo);
            localFriendViewHolder.name = (TextView) paramView.findViewById(R.id.outcall_local_friendName);
            paramView.setTag(localFriendViewHolder);
        } else {
            localFriendViewHolder = (OutcallFriendAdapter.FriendViewHolder) paramView.getTag();
        }
        bindUser(localFriendViewHolder, users.get(paramInt));
        return paramView;
    }

    public void bindUser(OutcallFriendAdapter.FriendViewHolder friendViewHolder, User.UserInfo user) {
        friendViewHolder.name.setText(user.getNickname());
        ImageLoader.loadRoundedImage(user.getImage_url(), friendViewHolder.photo, R.drawable.pic_userhead_loading);
    }


    public static final class FriendViewHolder {
        public int position;
        private ImageView photo;
        private TextView name;
    }
}

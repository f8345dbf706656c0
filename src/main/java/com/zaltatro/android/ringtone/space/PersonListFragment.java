/*
 * Shows a user's uploaded ringtones on their profile page by reusing the upload list with
 * arguments for one user, and exposes its list view so the page can scroll it together with the
 * header.
 */
package com.zaltatro.android.ringtone.space;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.collect.UploadListFragment;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.widget.view.scrollable.ScrollableContainer;

/**
 * 个人主页的作品列表：该用户上传的铃声(上传列表的主页模式)，可随主页头部一起滚动
 */
public class PersonListFragment extends UploadListFragment implements ScrollableContainer {

    public static PersonListFragment newInstance(String userId) {
        PersonListFragment fragment = new PersonListFragment();
        User.UserInfo userInfo = new User.UserInfo();
        userInfo.setUser_id(userId);
        Bundle bundle = new Bundle();
        // The arguments carry type 1 and a UserInfo that holds only the user id.
        bundle.putInt("type", 1);
        bundle.putSerializable("User_Info", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getScrollableView() {
        // Null before the view exists or after it is destroyed.
        return getView() == null ? null : getView().findViewById(R.id.common_listView);
    }
}

/*
 * Binds fan rows into the same item layout as the contact-friend list and uses only its local
 * button, as a follow-back button. Section rows are found with FriendInviteAdapter.isSectionRow
 * and show just the name. Other rows show a photo and a follow button labelled from is_noticed,
 * both tagged with the row's RingUserInfo for the shared click listener.
 */
package com.lanbetec.ktv.invite.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.List;

/**
 * Fans list: section rows (a name only) and fans with a follow-back button; the button and the
 * photo carry their row's user as tag and go to the given click listener.
 */
public class NewFansAdapter extends com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter<RingUserInfo> {

    private final View.OnClickListener clickListener;

    public NewFansAdapter(List<RingUserInfo> list, View.OnClickListener clickListener) {
        super(list);
        this.clickListener = clickListener;
    }

    /**
     * Makes the superclass's emptiness check public, unchanged.
     */
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    protected int getNormalLayoutResId() {
        return R.layout.recycler_item_user_friend;
    }

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder, RingUserInfo info, int position) {
        TextView name = (TextView) holder.findViewByIdEfficient(R.id.homepage_user_friendName);
        ImageView photo = (ImageView) holder.findViewByIdEfficient(R.id.homepage_user_photo);
        TextView follow = (TextView) holder.findViewByIdEfficient(R.id.homepage_local_invite);
        // The follow and contact-invite views of the shared layout are never used here, so both
        // are hidden on every bind.
        holder.findViewByIdEfficient(R.id.homepage_user_follow).setVisibility(View.GONE);
        holder.findViewByIdEfficient(R.id.homepage_contact_invite).setVisibility(View.GONE);
        name.setText(info.nickname);
        // Section rows hide the photo and button, and the branch below shows them again, because a
        // recycled holder may carry either state.
        if (FriendInviteAdapter.isSectionRow(info)) {
            photo.setVisibility(View.GONE);
            follow.setVisibility(View.GONE);
            return;
        }
        photo.setVisibility(View.VISIBLE);
        ImageLoader.loadRoundedImage(info.image_url, photo, R.drawable.me_pic_default_photo);
        photo.setTag(info);
        photo.setOnClickListener(clickListener);
        follow.setVisibility(View.VISIBLE);
        // is_noticed equal to 1 shows the followed-fan label; any other value, 0 included, shows
        // the follow label.
        follow.setText(info.is_noticed == 1 ? R.string.homepage_user_noticed_fans : R.string.homepage_user_follow);
        follow.setTag(info);
        follow.setOnClickListener(clickListener);
    }
}

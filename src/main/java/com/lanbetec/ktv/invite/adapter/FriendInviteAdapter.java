/*
 * Binds contact-friend rows of RingUserInfo into one shared item layout by toggling which views
 * show. Each bind first hides the follow view and both invite buttons. A section row then shows
 * only its name, a user with a user_id or a positive account_id gets the local button, and any
 * other entry gets the contact button. readState sets what the local button means: 0 shows invite
 * state from is_inner_invited, any other value shows follow state from is_noticed.
 */
package com.lanbetec.ktv.invite.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.List;

/**
 * Contact friends: section rows (a name only), registered friends with an invite-to-room or follow
 * button (readState 0 or not), and contacts not yet registered with an SMS invite button. The
 * buttons and the photo carry their row's user as tag and go to the given click listener.
 */
public class FriendInviteAdapter extends com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter<RingUserInfo> {

    private final View.OnClickListener clickListener;
    /**
     * Fixed for the adapter's life; 0 selects invite mode for the local button, any other value
     * selects follow mode.
     */
    private final int readState;

    public FriendInviteAdapter(List<RingUserInfo> list, View.OnClickListener clickListener, int readState) {
        super(list);
        this.clickListener = clickListener;
        this.readState = readState;
    }

    /**
     * Section rows are the ones the model adds with only a nickname.
     */
    static boolean isSectionRow(RingUserInfo info) {
        // All three checks must hold: null user_id, empty other_id and account_id of exactly -1.
        // An entry with account_id 0 is not a section row and, lacking a user_id, gets the SMS
        // button.
        return info.user_id == null && TextUtils.isEmpty(info.other_id) && info.account_id == -1;
    }

    @Override
    protected int getNormalLayoutResId() {
        return R.layout.recycler_item_user_friend;
    }

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder, RingUserInfo info, int position) {
        TextView name = (TextView) holder.findViewByIdEfficient(R.id.homepage_user_friendName);
        ImageView photo = (ImageView) holder.findViewByIdEfficient(R.id.homepage_user_photo);
        TextView localInvite = (TextView) holder.findViewByIdEfficient(R.id.homepage_local_invite);
        TextView contactInvite = (TextView) holder.findViewByIdEfficient(R.id.homepage_contact_invite);
        // Views are reset on every bind because holders are recycled; without this a section row
        // could keep a button from the user it showed before.
        holder.findViewByIdEfficient(R.id.homepage_user_follow).setVisibility(View.GONE);
        name.setText(info.nickname);
        localInvite.setVisibility(View.GONE);
        contactInvite.setVisibility(View.GONE);
        if (isSectionRow(info)) {
            photo.setVisibility(View.GONE);
            return;
        }
        photo.setVisibility(View.VISIBLE);
        ImageLoader.loadRoundedImage(info.image_url, photo, R.drawable.me_pic_default_photo);
        photo.setTag(info);
        photo.setOnClickListener(clickListener);
        // account_id must be above 0; a value of 0 or -1 alone does not select the local button.
        if (info.user_id != null || info.account_id > 0) {
            localInvite.setVisibility(View.VISIBLE);
            if (readState == 0) {
                // The invited flags are strings compared with "1", while is_noticed below is an
                // int compared with 1.
                localInvite.setText("1".equals(info.is_inner_invited) ? "已邀请" : "邀请");
            } else {
                localInvite.setText(info.is_noticed == 1 ? R.string.homepage_user_followFocus1 : R.string.homepage_user_follow);
            }
            localInvite.setTag(info);
            localInvite.setOnClickListener(clickListener);
        } else {
            contactInvite.setVisibility(View.VISIBLE);
            contactInvite.setText("1".equals(info.is_invited) ? "已邀请" : "邀请");
            contactInvite.setTag(info);
            contactInvite.setOnClickListener(clickListener);
        }
    }
}

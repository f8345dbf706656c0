/*
 * Shows a mixed RecyclerView list of User.UserInfo rows in which each item's key picks one of four
 * row kinds: a header title, a phone-contacts entry, an empty-state message, or a regular user row
 * with a follow button. getItemViewType maps the key to a view type. onCreateViewHolder inflates
 * the matching layout, and the FansViewHolder constructor looks up only the views that layout
 * holds. onBindViewHolder then fills those views. The public counters newFriendCount and
 * playingFriendCount are set from outside and decide the contacts row text. Follow-button clicks
 * are passed to the ItemActionListener given through setItemClickListener.
 */
package com.zaltatro.android.ringtone.space.fans;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;

import java.util.List;

/**
 * My Friends Adapter
 */
public class FansListAdapter extends RecyclerView.Adapter<FansListAdapter.FansViewHolder> {

    /**
     * Tag for the debug line written in onHolderRecycled.
     */
    private static final String TAG=FansListAdapter.class.getSimpleName();

    /**
     * Backing list, kept by reference: getItemCount and every bind read it directly, so changes
     * the owner makes show up at the next bind.
     */
    private final List<User.UserInfo> users;

    /**
     * Must be an Activity for user rows, because the avatar click casts it to Activity; it is also
     * used to open the contact invite.
     */
    private Context context;
    /**
     * Read at bind time and again at click time; any value above zero makes the contacts row show
     * the highlighted new-friend text instead of the playing count.
     */
    public int newFriendCount=0;//通讯录有多少新联系人是好友


    /**
     * Used for the contacts row text only when newFriendCount is zero or less.
     */
    public int playingFriendCount=0;//通讯录有多少联系人再玩
    ItemActionListener itemClickListener;

    /**
     * Read by the empty-state holder (FansViewHolder is a non-static inner class for this reason)
     * to scale its top margin against a 1080-wide reference.
     */
    int screenWidth;

    /**
     * Holds the most recently created contacts-row holder, so code outside the adapter can reach
     * that row.
     */
    public FansViewHolder contactHolder;

    public FansListAdapter(List<User.UserInfo> users, Context context) {
        this.users = users;
        this.context = context;
        screenWidth= ScreenUtils.getScreenWidth(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Keys "-1", "-2" and "-3" mark header, contacts and empty-state items. Any other key,
        // null included (the equals calls are made on the literals), gives a regular user row of
        // type 1.
        User.UserInfo userInfo=users.get(position);
        if("-2".equals(userInfo.getKey()))
            return 2;
        else if("-1".equals(userInfo.getKey()))
            return 0;
        else if("-3".equals(userInfo.getKey()))
            return 3;
        else
            return 1;
    }

    @Override
    public FansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 0 to 3 come from getItemViewType, so one of the branches always assigns view.
        View view=null;
        if(viewType== 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_new_fans_local, parent, false);
        }else if(viewType== 0) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item__attention_header, parent, false);
        }
        else if(viewType== 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_contact, parent, false);
            // Stored before returning so contactHolder always points at the newest contacts
            // holder.
            contactHolder=new FansViewHolder(view,viewType);
            return contactHolder;
        }
        else if(viewType== 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_no_date, parent, false);
        }
        return new FansViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final FansViewHolder holder, final int position) {

        // The type is computed again from the position so the switch below touches only the views
        // this holder's layout looked up.
        int itemantype=getItemViewType(position);
        // The holder keeps the current item so the click listeners read the row they are attached
        // to, not an earlier item from before recycling.
        holder.userInfo = users.get(position);
        switch (itemantype)
        {
            case 0:
                holder.titleText.setText(holder.userInfo.getNickname());
            break;

            case 2:
                // Text priority is new contacts, then playing friends, then a default prompt. The
                // whole new-contact string gets the colour span and a 12dip size span
                // (AbsoluteSizeSpan with dip=true).
                if(newFriendCount>0) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    spannable.append(newFriendCount+"个新联系人好友");
                    spannable.setSpan(new ForegroundColorSpan(0xffff426a), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new AbsoluteSizeSpan(12,true), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentText.setText(spannable);
                }else{
                    if(playingFriendCount>0)
                        holder.contentText.setText(playingFriendCount+"位好友在玩");
                    else
                        holder.contentText.setText("通过手机通讯录添加好友");
                }
                // The listener reads both counters when it is clicked, not when it is bound.
                // Example: newFriendCount 3 and playingFriendCount 5 post event 86 with payload 3,
                // and the row text changes to the playing-friends text with 8. The contact invite
                // then opens in every case.
                holder.contactLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(newFriendCount>0) {
                            EventData eventData = new EventData(86);
                            eventData.payload = newFriendCount;
                            EventHelper.postEvent(eventData);
                            holder.setFriendCountText(newFriendCount+playingFriendCount);
                        }
                        SocialNavigator.openContactInvite(context);
                        StatisticsUtil.onEvent(AppInfo.application,"V390_friend_mobilelist_click");

                    }
                });

            break;

            case 3:
                // For the empty-state item, the nickname field carries the message to display.
                holder.noDataText.setText(holder.userInfo.getNickname());
            break;

            case 1:
                holder.nameText.setText(holder.userInfo.getNickname());

                // Empty URLs, the literal text "null" and "0" all fall back to the default photo.
                if(!TextUtils.isEmpty(holder.userInfo.getImage_url()) && !holder.userInfo.getImage_url().equals("null")&& !holder.userInfo.getImage_url().equals("0")) {
                    ImageLoader.loadRoundedImage(holder.userInfo.getImage_url(), holder.avatarView, R.drawable.pic_userhead_loading);
                }else{
                    ImageLoader.loadRoundedImage(R.drawable.me_pic_default_photo,holder.avatarView);
                }

                // Sex 1 and 2 pick an icon; any other value leaves right null, which clears an
                // icon left behind by a recycled row.
                Drawable right=null;
                if (holder.userInfo.getSex() == 1) {
                    right = holder.nameText.getResources().getDrawable(R.drawable.user_icon_boy);
                } else if (holder.userInfo.getSex() == 2) {
                    right = holder.nameText.getResources().getDrawable(R.drawable.user_icon_girl);
                }
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null,null,right,null);

                // Example: diy_ring_num 12 and fans_num 0 give only the DIY part with its trailing
                // spaces. If both are 0 the string stays empty and the line is hidden.
                String diyValue="";
                if (holder.userInfo.diy_ring_num > 0) {
                    diyValue = NumberUtil.formatCount(holder.userInfo.diy_ring_num)+"条DIY作品  ";
                }
                if (holder.userInfo.fans_num > 0) {
                    diyValue+= NumberUtil.formatCount(holder.userInfo.fans_num)+"粉丝";
                }

                if(TextUtils.isEmpty(diyValue)){
                    holder.diyText.setVisibility(View.GONE);
                } else{
                    holder.diyText.setVisibility(View.VISIBLE);
                }
                holder.diyText.setText(diyValue);

                // The invite button carries the bound user as its tag for the listener.
                holder.inviteButton.setTag(holder.userInfo);

            // Every branch sets selection, text, icon visibility and background, so a recycled row
            // never keeps the follow state of the previous user.
            if(holder.userInfo.getIs_noticed()==1) {

                 if(holder.userInfo.is_fans == 1) {//0 表示不是粉丝，1表示是粉丝
                     holder.inviteLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                     holder.inviteButton.setSelected(false);
                     holder.inviteButton.setText("互关");
                     holder.inviteIcon.setVisibility(View.VISIBLE);
                     holder.inviteButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                     holder.inviteIcon.setImageResource(R.drawable.button_attention_each);
                 }else{
                     holder.inviteButton.setText("已关注");
                     holder.inviteButton.setSelected(true);
                     holder.inviteButton.setTextColor(Color.WHITE);
                     holder.inviteIcon.setVisibility(View.GONE);
                     holder.inviteLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                 }
            }else {
                 holder.inviteButton.setSelected(false);
                 holder.inviteButton.setText("关注");
                 holder.inviteIcon.setVisibility(View.VISIBLE);
                 holder.inviteButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                 holder.inviteIcon.setImageResource(R.drawable.button_attention_add);
                 holder.inviteLayout.setBackgroundResource(R.drawable.shape_green_all_bg);
            }

                  // The position is captured at bind time and passed to the listener together with
                  // the user.
                  holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          if (itemClickListener != null) {
                              itemClickListener.onItemClick(view, holder.userInfo, position);
                          }
                      }
                  });

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PageNavigator.openSpacePage((Activity) context, holder.userInfo.getUser_id(), false);
                    }
                });
            break;

            default:
            break;
        }
    }



    @Override
    public void onViewRecycled(FansViewHolder holder) {
        onHolderRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Passes recycling to the base adapter and logs; onViewRecycled only delegates here.
     */
    public void onHolderRecycled(FansViewHolder holder) {

        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


    /**
     * Non-static so it can read the adapter's screenWidth. Fields outside the holder's viewType
     * stay null, so callers must use only the fields for that type.
     */
    public class FansViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public User.UserInfo userInfo;
        public int viewType;

        private ImageView avatarView;
        private TextView nameText;
        private TextView inviteButton;
        TextView diyText;
        TextView titleText;
        RelativeLayout inviteLayout;
        ImageView inviteIcon;
        TextView contentText;

        RelativeLayout contactLayout;
        TextView noDataText;

        public FansViewHolder(View view ,int viewType) {
            super(view);
            rootView=view;
            this.viewType=viewType;

            // Each case looks up only the views that exist in the layout chosen for that type in
            // onCreateViewHolder.
            switch (this.viewType)
            {
                case 0:
                    titleText=(TextView)itemView.findViewById(R.id.attention_title);
                break;

                case 2:
                    contentText=(TextView)itemView.findViewById(R.id.msg_friend_content);
                    contactLayout=(RelativeLayout)itemView.findViewById(R.id.user_contact_rl);
                break;

                case 3:
                    noDataText=(TextView)itemView.findViewById(R.id.com_msg_nodata_img);
                    // Example: with 80dp becoming 240px and screenWidth 720, integer math gives
                    // 240*720/1080 = 160. That value then goes through pxToDpCeilInt before it
                    // becomes the top margin. The cast needs the text's parent to be a
                    // RelativeLayout.
                    int paddintop=ScreenUtils.dpToPx(KGRingApplication.getMyApplication().getApplication(), 80.0F);


                    RelativeLayout.LayoutParams viewParam=( RelativeLayout.LayoutParams)noDataText.getLayoutParams();

                    Log.d("debug"," ScreenUtils.pxToDpCeilInt(KGRingApplication.getMyApplication().getApplication(), heigh*x/1080)--==>"+ScreenUtils.pxToDpCeilInt(KGRingApplication.getMyApplication().getApplication(), paddintop*screenWidth/1080));
                    viewParam.topMargin=ScreenUtils.pxToDpCeilInt(KGRingApplication.getMyApplication().getApplication(), paddintop*screenWidth/1080);
                    noDataText.setLayoutParams(viewParam);
                break;

                case 1:

                    avatarView = (ImageView) itemView.findViewById(R.id.homepage_user_photo);
                    nameText = (TextView) itemView.findViewById(R.id.homepage_local_friendName);
                    inviteButton = (TextView) itemView.findViewById(R.id.homepage_local_invite);
                    diyText = (TextView) itemView.findViewById(R.id.friend_diy);

                    inviteLayout = (RelativeLayout) view.findViewById(R.id.homepage_invite_rl);
                    inviteIcon = (ImageView) view.findViewById(R.id.homepage_invite_iv);
                    break;

                default:
                    break;
            }
        }

        /**
         * Works only on a contacts-row holder, because contentText is looked up only for type 2.
         */
        private void setFriendCountText(int friendCount){
            contentText.setText(friendCount + "位好友在玩");
        }

    }

    /**
     * May be null; the invite click checks for null before calling.
     */
    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

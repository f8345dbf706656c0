package com.zaltatro.android.ringtone.message.msgcenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseListAdapter;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.base.ui.swipeui.SwipeLayout;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiconTextView;
import com.zaltatro.android.ringtone.util.MessageTypes;

import java.util.List;

/**
 * Row adapter for the message center: title, preview, unread badge and divider depend on the
 * message type.
 */
public class MessageListAdapter extends BaseListAdapter<MessageRespone.MessageAllBean> implements SwipeLayout.SwipeListener {
    private final static String TAG = MessageListAdapter.class.getSimpleName();
    ItemActionListener itemListener;

    /**
     * mode 2 shows the divider only for withdraw rows; other modes show it for system and withdraw
     * rows.
     */
    int mode = 0;

    public MessageListAdapter(Context context, List<MessageRespone.MessageAllBean> list) {
        super(context, list);
    }

    @Override
    public View bindView(final int position, View convertView, final MessageRespone.MessageAllBean bean, int index) {
        final ImageView typeIcon = (ImageView) findView(convertView, R.id.msg_type_icon);
        final TextView titleView = (TextView) findView(convertView, R.id.msg_type_title);
        final EmojiconTextView contentView = (EmojiconTextView) findView(convertView, R.id.msg_type_conten_tv);
        final TextView redNum = (TextView) findView(convertView, R.id.msg_type_red_num);
        final TextView timeView = (TextView) findView(convertView, R.id.msg_type_time);
        final SwipeLayout swipeLayout = (SwipeLayout) findView(convertView, R.id.msg_swipe);
        final TextView deleteTv = (TextView) findView(convertView, R.id.contact_delete_tv);
        final RelativeLayout msgAllRl = (RelativeLayout) findView(convertView, R.id.msg_all);
        final View line2 = findView(convertView, R.id.line2);

        // getFirst is the latest item in the group; without it only type-based titles are set.
        if (bean.getFirst() != null) {
            User.UserInfo userInfo = bean.getFirst().getFrom_info();
            if (MessageTypes.MSG_TYPE_WITHDRAW.equals(bean.getType())){
                titleView.setText(KGRingApplication.getMyApplication().getApplication().
                        getResources().getString(R.string.msg_withdraw_title));
            }
            // The system title overrides everything; a withdraw row still takes the sender
            // nickname when one exists.
            if (MessageTypes.MSG_TYPE_SYSTEM.equals(bean.getType())) {
                titleView.setText(KGRingApplication.getMyApplication().getApplication().
                        getResources().getString(R.string.msg_system_title));
            } else if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())
                    && !userInfo.getNickname().equals("null")) {
                titleView.setText(userInfo.getNickname());

            }
            if (!TextUtils.isEmpty(bean.getFirst().getCreated_at()))
                timeView.setText(""
                        + DateUtil.formatDateForDisplay(bean.getFirst()
                        .getCreated_at()));

            // Comment rows preview the comment body, and other types preview the title; with no
            // title, the old text stays.
            if (MessageTypes.MSG_TYPE_RING_COMMENT.equals(bean.getType())) {
                contentView.setText(""+bean.getFirst().content);
            }else if (MessageTypes.MSG_TYPE_COMMENT_VIDEO.equals(bean.getType())){
                contentView.setText(""+bean.getFirst().content);
            }else if (!TextUtils.isEmpty(bean.getFirst().getTitle()))
                contentView.setText(""+bean.getFirst().getTitle());
        } else {
            if (MessageTypes.MSG_TYPE_WITHDRAW.equals(bean.getType())){
                titleView.setText(KGRingApplication.getMyApplication().getApplication().
                        getResources().getString(R.string.msg_withdraw_title));
            }
            if (MessageTypes.MSG_TYPE_SYSTEM.equals(bean.getType())) {
                titleView.setText(KGRingApplication.getMyApplication().getApplication().
                        getResources().getString(R.string.msg_system_title));
            }
        }
        String number = bean.getTotal();
        // Hides the badge for "0", null or empty; any other string is shown as is.
        if ("0".equals(number) || TextUtils.isEmpty(number)) {
            redNum.setVisibility(View.GONE);
        } else {
            redNum.setVisibility(View.VISIBLE);
            redNum.setText("" + bean.getTotal());
        }
        if (mode == 2) {
            if (MessageTypes.MSG_TYPE_WITHDRAW.equals(bean.getType())){
                line2.setVisibility(View.VISIBLE);
            }else
                line2.setVisibility(View.GONE);
        } else {
            if (MessageTypes.MSG_TYPE_SYSTEM.equals(bean.getType()) || MessageTypes.MSG_TYPE_WITHDRAW.equals(bean.getType())){
                line2.setVisibility(View.VISIBLE);
            }else
                line2.setVisibility(View.GONE);
        }

        // The icon is set on every bind because recycled views keep the previous row's state.
        typeIcon.setImageResource(MessageTypes.iconForType(bean.getType()));

        msgAllRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null){
                    itemListener.onItemClick(v, bean, position);
                }
            }
        });
        msgAllRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null){
                    itemListener.onItemLongClick(v, bean, position);
                }
                return true;
            }
        });


        deleteTv.setOnClickListener(new View.OnClickListener() {
            // Delete reports through onItemClick, so the listener has to check the view id to tell
            // it from a row tap.
            @Override
            public void onClick(View v) {
                if (itemListener != null)
                    itemListener.onItemClick(v, bean, position);
            }
        });
        // Called on every bind, so a recycled SwipeLayout gets this adapter added again each time.
        swipeLayout.addSwipeListener(this);
        return convertView;
    }

    @Override
    public int getLayoutId(MessageRespone.MessageAllBean bean, int index) {
        return R.layout.item_list_msg_all_type;
    }

    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {

    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {

    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {

    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {

    }

    @Override
    public void onUpdate(SwipeLayout swipeLayout, int direction, int distance) {

    }

    @Override
    public void onHandRelease(SwipeLayout swipeLayout, float partialX, float partialY) {

    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }
}

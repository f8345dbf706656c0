/*
 * Lists withdrawal records in a RecyclerView. Entries whose more_type is not 1 get a record layout
 * showing price, status, goods text, time and note, and entries with more_type 1 get a separate
 * layout that this adapter does not fill. getItemViewType picks the type, createWithdrawHolder
 * inflates the layout and finds its views, and bindWithdrawHolder writes the entry's values and
 * colours the status text by its status_id.
 */
package com.zaltatro.android.ringtone.message.msgcenter.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.MessageTypes;

import java.util.List;

public class WithdrawAdapter extends
        RecyclerView.Adapter {

    private static final String TAG = WithdrawAdapter.class.getSimpleName();

    private List<MessageRespone.MessageInfoBean> messages;
    private Context context;

    ItemActionListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWithdrawHolder((WithdrawViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createWithdrawHolder(parent, type);
    }

    @Override
    public int getItemViewType(int position) {

        int type = messages.get(position).getMore_type();

        // Reversed on purpose relative to more_type: more_type 1 gives type 2, and any other
        // value, for example 0, gives type 1.
        return type == 1 ? 2 : 1;
    }

    public WithdrawViewHolder createWithdrawHolder(
            ViewGroup parent, int type) {

        // Only type 1 gets the record layout. Every other type, including 2, inflates the older
        // layout, whose views are not looked up.
        View view = type == 1
                ? LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_message_cashing_item, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_msg_more_old, parent, false);

        return new WithdrawViewHolder(view, type);
    }

    public void bindWithdrawHolder(final WithdrawViewHolder holder,
                                final int position) {

        // The type is worked out again from the position, and only type 1 is bound.
        int type = getItemViewType(position);

        holder.message = messages.get(position);

        if (type == 1) {
            try {

                // The price field is shown after a currency sign, and the cost is wrapped in fixed
                // label text before and after it.
                holder.priceText.setText("￥"+holder.message.rmb);
                holder.stateText.setText(holder.message.status);
                holder.goodsText.setText("提现"+holder.message.getCost()+"金币");
                holder.timeText.setText(""+holder.message.getCreated_at());
                holder.remarkText.setText(holder.message.getNote());

                // STATUS_FOUR colours the status #11c379, STATUS_THREE #ff426a, and STATUS_ONE or
                // STATUS_TWO #a0a0a0. Any other status_id leaves whatever colour the view already
                // had.
                if(holder.message.status_id==MessageTypes.STATUS_FOUR){
                	holder.stateText.setTextColor(Color.parseColor("#11c379"));
                }else if(holder.message.status_id==MessageTypes.STATUS_THREE){
                	holder.stateText.setTextColor(Color.parseColor("#ff426a"));
                }else if(holder.message.status_id==MessageTypes.STATUS_ONE
                		|| holder.message.status_id==MessageTypes.STATUS_TWO){
                	holder.stateText.setTextColor(Color.parseColor("#a0a0a0"));
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleViewHolder((WithdrawViewHolder) viewHolder);
    }

    public void recycleViewHolder(WithdrawViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    public WithdrawAdapter(List<MessageRespone.MessageInfoBean> list, Context context) {
        super();
        this.messages = list;
        this.context = context;
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class WithdrawViewHolder extends RecyclerView.ViewHolder {

        /**
         * These are only looked up for type 1 and stay null in other rows.
         */
        TextView priceText, stateText, goodsText, timeText, remarkText;
        public View itemView;
        public MessageRespone.MessageInfoBean message;
        public int viewType;

        public WithdrawViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.viewType = viewType;

            if (viewType == 1) {
                priceText = (TextView) itemView.findViewById(R.id.cashing_price);
                stateText = (TextView) itemView.findViewById(R.id.cashing_state);
                goodsText = (TextView) itemView.findViewById(R.id.cashing_goods);
                timeText = (TextView) itemView.findViewById(R.id.cashing_time);
                remarkText = (TextView) itemView
                        .findViewById(R.id.cashing_remark);

            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + stateText.getText() + "'";
        }
    }

}

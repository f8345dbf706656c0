/*
 * Binds one Bill.TradeBean into each row of the bill list. Every row uses the item_list_bill
 * layout. bindView fills an icon, a content line and an amount or status line, all chosen by the
 * item's order type, and sets the created time on every row. Rows are bound through the
 * ItemAdapter base, which receives the list in the constructor.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Bill;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemAdapter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 账单adapter
 */

public class BillListAdapter extends ItemAdapter<Bill.TradeBean> {
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");


    public BillListAdapter(Context mContext, List<Bill.TradeBean> results) {
        super(mContext, results);
    }

    @Override
    public View bindView(int position, View convertView, Bill.TradeBean item, int viewType) {
        ImageView iamge = (ImageView) findChild(convertView, R.id.bill_item_iamge);
        TextView content = (TextView) findChild(convertView, R.id.bill_item_content);
        TextView time = (TextView) findChild(convertView, R.id.bill_item_time);
        TextView create = (TextView) findChild(convertView, R.id.bill_item_create);
        create.setText(item.getTime());
        // Order types 1 to 4, 7, 8 and 9 are handled. For any other type the icon, content and
        // time views are not touched and keep what they showed before.
        if (item.getOrder_type() == 1) {
            iamge.setImageResource(R.drawable.rechange);
            content.setText(item.getRmb());
            time.setText(item.getChange());
        } else if (item.getOrder_type() == 2) {
            iamge.setImageResource(R.drawable.withdraw_icon);
            // Type 2 wraps getRmb in the fixed text around it, while type 1 shows getRmb as it is.
            content.setText("提现"+item.getRmb()+"金币");
            time.setText(item.getStatus());
        } else if (item.getOrder_type() == 3) {
            iamge.setImageResource(R.drawable.reward_icon);
            content.setText(item.getRing_name());
            time.setText(item.getChange());
        } else if (item.getOrder_type() == 4) {
            iamge.setImageResource(R.drawable.paid);
            content.setText(item.getRing_name());
            time.setText(item.getChange());
        }else if (item.getOrder_type() == 7) {
            // Type 7 needs gift_info; when it is null, the row's icon and texts are left
            // unchanged.
            if(item.gift_info!=null){
                // The sign of getChange picks the icon: "+10" shows bill_gift, and "-10" or any
                // other value shows bill_cost.
                if(item.getChange().startsWith("+")){
                    iamge.setImageResource(R.drawable.bill_gift);
                }else{
                    iamge.setImageResource(R.drawable.bill_cost);
                }
                content.setText(""+item.gift_info.gift_name);
                time.setText(""+item.getChange());
            }
        } else if(item.getOrder_type() == 8){ //私密房花费
            iamge.setImageResource(R.drawable.bill_cost);
            content.setText("私密房");
            time.setText(""+item.getChange());
        }else if(item.getOrder_type() == 9){ //私密房续费
            iamge.setImageResource(R.drawable.bill_cost);
            content.setText("私密房续费");
            time.setText(""+item.getChange());
        }
        return convertView;
    }

    @Override
    public int getItemType(Bill.TradeBean item, int viewType) {
        // The same layout is returned for every item and viewType, so all bill rows share one
        // layout.
        return R.layout.item_list_bill;
    }
}

/*
 * Binds exchange bill entries into item_exchange_bill rows through ItemAdapter's bindView and
 * getItemType hooks. Each row shows the formatted coin amount, the RMB amount prefixed with "¥ ",
 * the request time and the status text. The status text color is chosen from the entry's numeric
 * status id.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ExchangeBillItem;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemAdapter;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.MessageTypes;

import java.util.List;

public class ExchangeBillAdapter extends ItemAdapter<ExchangeBillItem> {

    public ExchangeBillAdapter(Context context, List<ExchangeBillItem> list) {
        super(context, list);

    }


    @Override
    public View bindView(int position, View convertView, ExchangeBillItem entity, int type) {
        //对应是兑换内容，兑换金额，申请日期，兑换状态
        TextView content = (TextView) findChild(convertView, R.id.bill_content);
        TextView num = (TextView) findChild(convertView, R.id.bill_num);
        TextView time = (TextView) findChild(convertView, R.id.bill_time);
        TextView status = (TextView) findChild(convertView, R.id.bill_status);

        content.setText(FormatUtils.formatAmount(entity.getCoin(), true));// 兑换内容
        num.setText("¥ " + FormatUtils.formatAmount(entity.getRmb(), true));// 金额
        time.setText(entity.getTime());// 申请日期
        status.setText(entity.getStatus());// 兑换状态
        //设置兑换状态颜色
        try {
            // An empty status_id, or the literal string "null", leaves statusId at 0. A
            // non-numeric id throws NumberFormatException, which is caught below. In both cases,
            // and for any id matching none of the constants, the text color stays whatever the
            // view already had.
            int statusId = 0;
            if (!TextUtils.isEmpty(entity.status_id) && !entity.status_id.equals("null")) {
                statusId = Integer.parseInt(entity.status_id);
            }

            // The STATUS_FOUR and STATUS_THREE constants each get their own color, and STATUS_ONE
            // and STATUS_TWO share a third.
            if (statusId == MessageTypes.STATUS_FOUR) {
                status.setTextColor(Color.parseColor("#11c379"));
            } else if (statusId == MessageTypes.STATUS_THREE) {
                status.setTextColor(Color.parseColor("#ff426a"));
            } else if (statusId == MessageTypes.STATUS_ONE || statusId == MessageTypes.STATUS_TWO) {
                status.setTextColor(Color.parseColor("#a0a0a0"));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Every entry reports the same layout id as its type, whatever the entity or the type
     * argument.
     */
    @Override
    public int getItemType(ExchangeBillItem entity, int type) {
        return R.layout.item_exchange_bill;
    }


}

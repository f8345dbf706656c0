/*
 * Shows a paged, refreshable list of cash records under a title bar whose left button leaves the
 * screen. Once the view exists, onViewCreated wires the title bar and builds the list adapter, and
 * each row is filled by the bind callback from one Cash item's body fields and its push time. Row
 * state text is coloured by the item's status.
 */
package com.lanbetec.ktv.message.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.adapter.AdapterBuilder;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.message.entity.Cash;
import com.lanbetec.ktv.message.model.MessageCenterModel;
import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;
import com.lanbetec.ktv.utils.DateFormatter;
import com.lanbetec.ktv.view.TitleBarView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class MessageCashingFragment extends BaseFragment<MessageCenterModel> {

    /**
     * Only the title bar's left button, matched by view id, triggers goBack; clicks from any other
     * view are ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.titlebar_left) {
                goBack();
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent returns the layout unattached, so the root's layout
        // parameters are not taken from the container.
        return inflater.inflate(R.layout.fragment_message_cashing, null);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after the view exists because initCashList looks up views inside it.
        initCashList();
    }


    private void initCashList() {

        TitleBarView titleBarView = (TitleBarView) findView(R.id.titlebar);
        titleBarView.setLeftClickListener(backClickListener);

        // The adapter starts from an empty list with page numbering at 1, and has auto-load,
        // load-more and pull-to-refresh switched on; the request type is this class's hash code, a
        // fixed number for the class.
        new AdapterBuilder<>(this)
                .withList(new ArrayList())
                .withItemLayout(R.layout.fragment_message_cashing_item)
                .withItemBindCallback(new ItemBindCallback<Cash>() {

                    @Override
                    public void onBindItem(UltimateRecyclerviewViewHolder holder, Cash item, int position) {
                        try {
                            TextView cashingPrice = (TextView) (holder.itemView.findViewById(R.id.cashing_price));
                            TextView cashingState = (TextView) (holder.itemView.findViewById(R.id.cashing_state));
                            TextView cashingGoods = (TextView) (holder.itemView.findViewById(R.id.cashing_goods));
                            TextView cashingTime = (TextView) (holder.itemView.findViewById(R.id.cashing_time));
                            TextView cashingRemark = (TextView) (holder.itemView.findViewById(R.id.cashing_remark));

                            // Prefixes the amount with the yuan sign, so a money value of 50 shows
                            // as "￥50".
                            cashingPrice.setText("￥" + item.body.money);
                            cashingState.setText(item.body.message);
                            cashingGoods.setText(item.body.put_forward_message);
                            // push_at is in seconds
                            cashingTime.setText(DateFormatter.formatTime(item.push_at * 1000L, "yyyy-MM-dd HH:mm"));
                            cashingRemark.setText(item.body.remark);

                            // SUCESS and REJECT share the blue state colour and WAIT gets red; any
                            // other status leaves the text colour unchanged.
                            if ((item.body.status == Cash.SUCESS || item.body.status == Cash.REJECT)) {
                                cashingState.setTextColor(Color.parseColor("#0e86ff"));
                            } else if (item.body.status == Cash.WAIT) {
                                cashingState.setTextColor(Color.parseColor("#ff5363"));
                            }

                        } catch (Exception e) {
                            // Any failure while binding, such as a missing body, is only printed,
                            // leaving that row partly filled.
                            e.printStackTrace();
                        }

                    }

                    // Rows have no footer content to bind.
                    @Override
                    public void onBindFooter(View footerView, UltimateRecyclerviewViewHolder holder) {

                    }
                })
                .withRequestType(MessageCashingFragment.class.hashCode())
                .build()
                .setStartPage(1)
                .setAutoLoad(true)
                .setLoadMoreEnabled(true)
                .setRefreshEnabled(true)
                .start();

    }
}

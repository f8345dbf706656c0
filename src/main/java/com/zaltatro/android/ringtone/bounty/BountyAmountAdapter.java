/*
 * Supplies a six-cell grid for picking an amount: cells 0 to 4 show entries of the amounts list
 * followed by a small label, and cell 5 always shows a fixed "other amount" text. Replacing the
 * list through updateAmounts redraws the grid.
 */
package com.zaltatro.android.ringtone.bounty;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

public class BountyAmountAdapter extends BaseAdapter{
    private List<Integer> amounts;
    private LayoutInflater inflater;

    public BountyAmountAdapter(Context context, List<Integer> amounts){
        this.amounts = amounts;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is fixed, so a non-null list needs at least five entries or get(position)
        // throws for cells 0 to 4.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the amount at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if(convertView == null) {
            tv = (TextView) (convertView = inflater.inflate(R.layout.item_grid_bounty, parent, false));
        } else {
            tv = (TextView)convertView;
        }
        // When amounts is null, cells 0 to 4 keep whatever text the recycled or freshly inflated
        // view already had.
        if(position==5){
            tv.setText("其他金额");
        }else if(amounts!=null){
            tv.setText(""+amounts.get(position)+ Html.fromHtml("<font color='#e45e5e'><small><small>铃铛</small></small></font>")+"");
        }

        return convertView;
    }

    public void updateAmounts( List<Integer> amounts) {
        this.amounts = amounts;
        // The size call means this method needs a non-null list.
        Logger.logDebugTagged("debug", "data-->" + amounts.size());
        notifyDataSetChanged();
    }
}

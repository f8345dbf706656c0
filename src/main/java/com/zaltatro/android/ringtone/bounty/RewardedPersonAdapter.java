/*
 * Grid adapter for the people who gave a reward. Each cell loads the person's avatar as a rounded
 * image, with a default drawable as the placeholder, and shows their payment after a yen sign.
 * Views are recycled through a ViewHolder stored in each cell's tag, and updateRewards swaps in a
 * new list and redraws.
 */
package com.zaltatro.android.ringtone.bounty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.RewardInfo;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.List;

public class RewardedPersonAdapter extends BaseAdapter {
    private List<RewardInfo.CastBean.ListBean> rewards;
    private LayoutInflater inflater;
    private Context context;

    public RewardedPersonAdapter(Context context, List<RewardInfo.CastBean.ListBean> rewards){
        this.rewards = rewards;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }

    @Override
    public int getCount() {
        // The list must be non-null, both from the constructor and from updateRewards.
        return rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell finds its child views once and keeps them in the tag; a recycled cell reads
        // them back from the tag instead.
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_rewarded_person, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.img);
            holder.amountText = (TextView)convertView.findViewById(R.id.bounty);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RewardInfo.CastBean.ListBean info = rewards.get(position);
        ImageLoader.loadRoundedImage(info.getHead(), holder.avatar, R.drawable.user_novip);

        // Strips ".00" from the text form of the payment, for example "5.00" becomes "5", while
        // "5.50" stays unchanged.
        String  heca=String.valueOf(info.getPay()).replace(".00", "");
        holder.amountText.setText("￥"+heca);

        return convertView;
    }

    public void updateRewards(List<RewardInfo.CastBean.ListBean> datas){
        // Stores the caller's list reference as given, so later changes the caller makes to that
        // list show up on the next redraw.
        this.rewards = datas;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView avatar;
        TextView amountText;
    }
}

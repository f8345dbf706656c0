/*
 * Supplies the rows of a list built from string items. Position 1 is always a separately inflated
 * repeat layout. Every other position shows its item text, a divider whose left indent depends on
 * the position, and an arrow icon when the checked-state map marks that position true. The map is
 * kept in a static field, so each new adapter replaces it for every instance and for callers of
 * getCheckedStates.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.util.StringUtils;

import java.util.HashMap;

public class ClockItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Keyed by row position. Being static, it holds the map passed to the most recently
     * constructed adapter, whichever instance reads it.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    private String[] items;
    private Context context;

    public ClockItemAdapter(Context context, String[] items, HashMap<Integer, Boolean> checkedStates) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        ClockItemAdapter.checkedStates = checkedStates;
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only position 1 takes the repeat layout, and its string in items is never shown. All
        // other positions go through bindItemView.
        if (position == 1) {
            return inflateRepeatView(position, convertView, parent);
        } else {
            return bindItemView(position, convertView, parent);
        }
    }

    private View inflateRepeatView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh on each call with no parent and without using convertView, and no tag is
        // set on it.
        return inflater.inflate(R.layout.colock_repeat_distance_layout, null);
    }

    /**
     * 设置主List项
     */
    public View bindItemView(int position, View convertView, ViewGroup parent) {
        String item = items[position];
        ViewHolder holder = null;
        // A recycled view is reused only when it carries a ViewHolder tag. The untagged repeat-row
        // view falls through to a fresh inflation of colock_item.
        if (convertView != null && (ViewHolder) convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.colock_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.colcok_item_title_text);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.colock_item_arrow_icon);
            holder.divider = convertView.findViewById(R.id.colock_item_divider);
            convertView.setTag(holder);
        }
        // Positions 0 and 8 get a divider with no left margin. Every other row indents its divider
        // by 15 dp, converted to pixels for this context.
        if (position == 0 || position == 8) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.divider
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holder.divider.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.divider
                    .getLayoutParams();
            params.setMargins(StringUtils.dpToPx(context, 15), 0, 0, 0);
            holder.divider.setLayoutParams(params);
        }
        holder.titleText.setText(item);// 名称

        // Reads the shared map for this position: true shows the arrow, false hides it with GONE
        // so it takes no space.
        if (getCheckedStates().get(position)) {// 设置选择
            holder.arrowIcon.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row and stored as that row's tag, so
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titleText;
        ImageView arrowIcon;
        View divider;
    }

}

/*
 * Backs a ListView with three fixed rows for ringtone setting targets: call, notification and
 * alarm. loadItems builds one map per row, with the keys title, checked and type, from a
 * settingType code string. getView then draws a filled or empty checkbox according to checked.
 * getItems hands out the same list the adapter renders, so changes made through it appear when the
 * list is next drawn.
 */
package com.zaltatro.android.ringtone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, Object>> items;

    public SettingItemAdapter(Context context, String settingType) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        loadItems(settingType);
    }

    private void loadItems(String settingType) {
        items = new ArrayList<Map<String, Object>>();

        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("title", context.getResources().getString(R.string.setting_call));

        // Codes 28 to 32 check the call row, 33 checks the notification row and 34 checks the
        // alarm row. For example, "30" checks only the first row, and any other code leaves all
        // three unchecked.
        if (settingType.equals("28") || settingType.equals("29") || settingType.equals("30") || settingType.equals("31") || settingType.equals("32")) {
            item1.put("checked", true);
        } else {
            item1.put("checked", false);
        }
        // type holds the row's fixed index: 0, 1 or 2.
        item1.put("type", 0);
        items.add(item1);

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("title", context.getResources().getString(R.string.setting_notification));
        if (settingType.equals("33")) {
            item2.put("checked", true);
        } else {
            item2.put("checked", false);
        }
        item2.put("type", 1);
        items.add(item2);

        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("title", context.getResources().getString(R.string.setting_alarm));
        if (settingType.equals("34")) {
            item3.put("checked", true);
        } else {
            item3.put("checked", false);
        }
        item3.put("type", 2);
        items.add(item3);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingItemHolder holder = null;
        // Reuses a recycled row and its holder from the tag; a new row is inflated and tagged only
        // when none is passed in.
        if (convertView == null) {
            holder = new SettingItemHolder();
            convertView = inflater.inflate(R.layout.dialog_setting_item, null);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.ring_rb);
            holder.typeText = (TextView) convertView.findViewById(R.id.ring_type_textview);
            convertView.setTag(holder);
        } else {
            holder = (SettingItemHolder) convertView.getTag();
        }

        // Unboxing needs a Boolean under checked. loadItems puts one in every row, and rows edited
        // through getItems must keep it.
        if ((Boolean) items.get(position).get("checked")) {
            holder.checkIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.my_ringtone_checkbox));
        } else {
            holder.checkIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.my_ringtone_checkbox_empty));
        }
        // Left unclickable so taps reach the list row rather than the icon.
        holder.checkIcon.setClickable(false);
        holder.typeText.setText(items.get(position).get("title").toString());
        return convertView;
    }

    public static final class SettingItemHolder {
        public ImageView checkIcon;
        public TextView typeText;
    }
}

/*
 * Presents a titled list of icon-and-label choices that can be cancelled. The constructor inflates
 * the layout, makes the cancel view dismiss, and sets an inline RecyclerView adapter that binds
 * each ChooseItem to a ChooseViewHolder. A row tap stores the position in selectedIndex and passes
 * the item and position to the OnChooseListener if one was given. It then dismisses the dialog.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

import java.util.List;

public class ChooseDialog extends Dialog {

    /**
     * Records the last tapped position; it starts at 0 before any tap and is not read within this
     * class.
     */
    private int selectedIndex = 0;

    public ChooseDialog(final Activity activity, String title, final List<ChooseItem> items, final OnChooseListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Outside touches and the back key both close the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.dialog_choose);

        TextView titleView = (TextView) findViewById(R.id.choose_title);
        // title + "" shows "null" for a null title.
        titleView.setText(title + "");
        findViewById(R.id.choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.choose_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<ChooseViewHolder>() {
            @Override
            public ChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_choose_holder, parent, false);
                return new ChooseViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(ChooseViewHolder holder, final int position) {
                final ChooseItem item = items.get(position);
                // iconRes is passed to setImageResource as a drawable resource id.
                holder.iconView.setImageResource(item.iconRes);
                holder.nameView.setText(item.name + "");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item and position are final captures from this bind, so the click
                        // reports the row as it was bound.
                        selectedIndex = position;
                        if (listener != null) {
                            listener.onChoose(item, position);
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    public interface OnChooseListener {
        void onChoose(ChooseItem item, int index);
    }

    /**
     * Plain value pairing a display label with a drawable resource id for one row.
     */
    public static class ChooseItem {
        public String name;
        public int iconRes;

        public ChooseItem(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }
    }

    public class ChooseViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;

        public ChooseViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.choose_icon);
            nameView = (TextView) itemView.findViewById(R.id.choose_name);
        }
    }
}

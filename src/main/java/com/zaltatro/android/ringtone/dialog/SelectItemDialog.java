/*
 * Lists caller-supplied text buttons in a PopMenuDialog, adding them to the root layout in the
 * constructor and closing on a fixed button. Each DialogButtonInfo supplies the text and click
 * listener. Item listeners do not dismiss the dialog unless they do it themselves.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.PopMenuDialog;

import java.util.ArrayList;

public class SelectItemDialog extends PopMenuDialog {
    private LinearLayout container;
    public SelectItemDialog(Activity context, ArrayList<DialogButtonInfo> listButton) {
        super(context);
        this.setContentView(R.layout.dialog_select);
        initViews();
        addItems(context, listButton);
    }
    private void initViews() {
        container = (LinearLayout) findViewById(R.id.root);
        findViewById(R.id.common_dialog_button_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectItemDialog.this.dismiss();

            }
        });
    }


    /**
     * Inserts each item at index 0, first a 1-pixel divider and then the button, so the list
     * appears reversed with every button above its divider. For items A then B, the top of the
     * layout reads B, divider, A, divider, followed by the layout's original children.
     */
    public void addItems(Context context,ArrayList<DialogButtonInfo> listButton)
    {
        LayoutInflater inflater = getLayoutInflater();
        for(DialogButtonInfo item:listButton)
        {
            View view = new View(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.color.linear);
            container.addView(view, 0);
            TextView btn = (TextView) inflater.inflate(R.layout.item_select_item, container, false);
            btn.setText(item.text);
            btn.setOnClickListener(item.listener);
            container.addView(btn, 0);
        }
    }
}

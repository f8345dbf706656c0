/*
 * Creates a bottom-anchored, full-width menu dialog. createDialog sets up the window, and onCreate
 * adds a window flag looked up by name through reflection. If that field lookup fails, the
 * exception is printed, and neither the flag nor outside-touch cancelling is applied.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.ringtone.R;

public class MenuDialog extends Dialog {
    public MenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int nstatusField = WindowManager.LayoutParams.class.getField ("FLAG_NEEDS_MENU_KEY").getInt(null);
            this.getWindow().addFlags(nstatusField);
            setCanceledOnTouchOutside(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static MenuDialog createDialog(Context context, View contentView){
        MenuDialog dlg = new MenuDialog(context, R.style.menudialogStyle);
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(contentView);
        Window window = dlg.getWindow();
        // Edits the current attributes in place; they take effect only once written back by
        // setAttributes below.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        window.setAttributes(lp);
        return dlg;
    }
}

/*
 * Builds a content-sized popup dialog, centred at the bottom of the screen, around a view the
 * caller supplies. createMenu creates the dialog with the menu dialog style and sets the view and
 * the window layout. onCreate then adds the menu-key flag, found by reflection, and enables
 * closing on outside touch.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.ringtone.R;

import java.lang.reflect.Field;

public class WrapContentMenuDialog extends Dialog {
    public WrapContentMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Looks up the public static field by name through reflection; getInt(null) works
            // because the field is static.
            final Field fieldNeedsMenuKey = WindowManager.LayoutParams.class
                    .getField("FLAG_NEEDS_MENU_KEY");
            int value = fieldNeedsMenuKey.getInt(null);
            getWindow().addFlags(value);
            // This sits inside the try, so if the field lookup fails the stack trace is printed
            // and cancel on outside touch is not turned on.
            setCanceledOnTouchOutside(true);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static WrapContentMenuDialog createMenu(Context context, View PopupView) {
        final WrapContentMenuDialog PopupDialog = new WrapContentMenuDialog(context,
                R.style.menudialogStyle);

        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        PopupDialog.setContentView(PopupView);

        Window dialogWindow = PopupDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setWindowAnimations(R.style.mystyle);

        // setAttributes pushes the changed width and height to the window.
        dialogWindow.setAttributes(lp);

        return PopupDialog;
    }

}

/*
 * Plain holder pairing a button label with its click listener.
 */
package com.zaltatro.android.ringtone.dialog;

import android.view.View;

public class DialogButtonInfo {

    public String text;
    public View.OnClickListener listener;

}

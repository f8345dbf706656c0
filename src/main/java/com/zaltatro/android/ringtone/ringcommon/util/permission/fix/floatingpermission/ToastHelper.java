/*
 * Shows a short toast with a custom layout and keeps at most one alive through a shared static
 * field. Each call cancels the previous toast and builds a new one with the text placed in the
 * layout's text view. It then posts show() to the main thread.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.ringtone.ringcommon.R;

public class ToastHelper {

	public static Toast toast;

	public static Toast makeText(Context context,int tipId) {
        return makeText(context,context.getString(tipId));
    }

    public static Toast makeText(Context context,String stringContent) {
        if (toast != null)
            toast.cancel();
        toast = null;
        toast = new Toast(context.getApplicationContext());
        View layout = LayoutInflater.from(context).inflate(R.layout.switcher_mtoast, null);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView textView = (TextView) toast.getView().findViewById(R.id.swithcer_toast);

        if (textView != null)
            textView.setText(stringContent);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
            	// Reads the static field when it runs, so a newer makeText call made before this
            	// post executes shows the newer toast.
            	toast.show();
            }
        });

        return toast;
    }
}

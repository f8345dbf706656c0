/*
 * Shows short or long text toasts on the main thread through one cached Toast built by
 * ToastFactory from the application context. When isToastSupported is true, an existing toast is
 * reused and only its text and duration change. On one manufacturer's devices, and from API level
 * O_MR1 on, a new toast is built for each show. showToast posts to the main looper when called
 * from another thread, while showShortToast and showLongToast return null off the main thread.
 * cancelToast cancels and drops the cached toast so the next show builds a new one.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.toast.ToastFactory;

public class ToastUtil {

    /**
     * Shared by all calls and touched only on the main thread, because the show methods return
     * early elsewhere.
     */
    private static Toast toast;

    // 确保toast存在
    private static boolean ensureToast(Context context) {
        // Reuses the cached toast only when isToastSupported holds and a toast already exists;
        // otherwise it builds a new one if a context is given.
        if (isToastSupported() && toast != null) {
            // 系统支持使用动态toast
            return true;
        } else if (context != null) {
            // Built from the application context so the cached toast holds no activity.
            toast = ToastFactory.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        // With a null context an earlier toast is still reused, even where a new one would
        // otherwise be built. This returns false only when no toast exists and the context is
        // null.
        return toast != null;
    }

    public static boolean isToastSupported() {
        // The manufacturer name is compared ignoring case.
        return !"Meizu".equalsIgnoreCase(Build.MANUFACTURER) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O_MR1;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 显示toast（默认Toast.LENGTH_SHORT）
     */
    public static void showToast(final Context context, final String msg) {
        if (isMainThread()) {
            showShortToast(context, msg);
        } else {
            // A Handler on the main looper moves the show onto the UI thread, capturing context
            // and msg for the posted runnable.
            final Handler toastHandler = new Handler(Looper.getMainLooper());
            toastHandler.post(new Runnable() {
                @Override
                public void run() {
                    showShortToast(context, msg);
                }
            });
        }
    }

    public static void showToastResource(final Context context, int id) {
        // The string is resolved from the application context, not from the context passed in.
        showToast(context, CommonApplication.getAppContext().getApplicationContext().getString(id));
    }

    /**
     * 显示toast（Toast.LENGTH_SHORT）
     */
    public static Toast showShortToast(Context context, String msg) {
        if (isMainThread()) {
            if (ensureToast(context) == false)
                return null;// 无法显示toast

            // A null, empty or whitespace-only message, or a null context, shows nothing and
            // returns null, though ensureToast may already have built a toast.
            if (!isBlank(msg) && context != null) {
                toast.setText(msg);
                // Clears any icon left on the reused toast's message view.
                setToastIcon(null);
                toast.setDuration(Toast.LENGTH_SHORT);
                try {
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toast;
            }
        }
        return null;
    }

    /**
     * 显示toast（Toast.LENGTH_LONG）
     */
    public static Toast showLongToast(Context context, String msg) {
        if (isMainThread()) {
            if (ensureToast(context) == false)
                return null;// 无法显示toast

            if (!isBlank(msg) && context != null) {
                ensureToast(context);
                toast.setText(msg);
                setToastIcon(null);
                toast.setDuration(Toast.LENGTH_LONG);
                try {
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toast;
            }
        }
        return null;
    }

    private static void setToastIcon(Drawable drawable) {

        // Relies on the toast's view having a TextView with id android.R.id.message.
        final TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);

        if (drawable != null) {
            // Bounds come from the drawable's minimum size, because setCompoundDrawables draws
            // with whatever bounds the drawable already has.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        tv.setCompoundDrawables(drawable, null, null, null);
    }

    public static boolean isBlank(final String text) {
        // Null, empty and whitespace-only text all count as blank.
        return (text != null) ? TextUtils.isEmpty(text.trim()) : true;
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Dropping the reference makes the next show build a fresh toast through ensureToast.
            toast = null;
        }
    }
}

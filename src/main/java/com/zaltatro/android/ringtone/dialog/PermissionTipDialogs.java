/*
 * Static helpers that show one of two permission alert dialogs built on the same layout. Both show
 * methods share one static AlertDialog and build a new one only when none is on screen.
 * createPermissionDialog wires a cancel and an open button to a caller's listener, while
 * createPermissionTipsDialog hides cancel and only offers a dismiss button. Both set an overlay
 * window type, set the width to 260dp after show, and fill the text from a span builder that
 * colours key phrases.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.DensityUtil;

public class PermissionTipDialogs {
    /**
     * Shared by both show methods and holding the last dialog created; it is replaced, not
     * cleared, after dismissal.
     */
    private static AlertDialog dialog;

    public interface PermissionActionListener {
        void onOpenClick(View v);

        void onCancelClick(View v);
    }

    public static void showPermissionDialog(Context context, PermissionActionListener listener) {
        // A call while any dialog from this class is showing does nothing, even if the other kind
        // was asked for.
        if (dialog == null || !dialog.isShowing()) {
            dialog = PermissionTipDialogs.createPermissionDialog(context, listener);
            if (dialog != null) {
                dialog.show();
                // The size is set after show, so it applies to the window as finally laid out:
                // 260dp wide, height wrapping the content.
                dialog.getWindow().setLayout(DensityUtil.dip2px(context, 260), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public static void showPermissionTips(Context context) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = PermissionTipDialogs.createPermissionTipsDialog(context);
            if (dialog != null) {
                dialog.show();
                dialog.getWindow().setLayout(DensityUtil.dip2px(context, 260), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Synchronized on the class, so two threads cannot build these dialogs at once.
     */
    private static synchronized AlertDialog createPermissionDialog(Context context,
                                                                   final PermissionActionListener listener) {
        View view = View.inflate(context, R.layout.dialog_video_permission_tips, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final TextView tv = (TextView) view.findViewById(R.id.permission_open_text);
        final TextView tv_title = (TextView) view.findViewById(R.id.title);
        TextView no = (TextView) view.findViewById(R.id.permission_cancel);
        View jump = view.findViewById(R.id.permission_open);

        tv_title.setText("动来电");
        // LinkMovementMethod makes any clickable spans respond to touch, and the transparent
        // highlight colour stops a tap from tinting the text.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        tv.setText(buildOpenTipsText(context));
        tv.setVisibility(View.VISIBLE);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The first type is overwritten by the branch below: from Android O onward
        // TYPE_APPLICATION_OVERLAY is used, since system alert types are no longer allowed for
        // apps there. Either type needs the draw-over-other-apps permission to be shown.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the changed width and height to the dialog's window.
        alertDialog.onWindowAttributesChanged(params);
        alertDialog.setCanceledOnTouchOutside(true);
        // setCanceledOnTouchOutside(true) also turns cancelable on, so this call must come after
        // it for the back key to stay unable to cancel the dialog.
        alertDialog.setCancelable(false);
        // The listener may be null; the dialog is dismissed whether or not it is notified.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(v);
                }
                alertDialog.dismiss();
            }
        });

        // The open view is a plain View here, so its text comes from the layout, unlike the tips
        // dialog.
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenClick(v);
                }
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Builds the tips variant: same layout and window setup, but the confirm view reads "我知道了",
     * cancel is invisible (still taking its space) and the only action is to dismiss.
     */
    private static synchronized AlertDialog createPermissionTipsDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_video_permission_tips, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final TextView tv = (TextView) view.findViewById(R.id.permission_open_text);
        final TextView tv_title = (TextView) view.findViewById(R.id.title);
        TextView no = (TextView) view.findViewById(R.id.permission_cancel);
        TextView jump = (TextView) view.findViewById(R.id.permission_open);
        jump.setText("我知道了");

        no.setVisibility(View.INVISIBLE);

        tv_title.setText("动来电");
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        tv.setText(buildRepairTipsText(context));
        tv.setVisibility(View.VISIBLE);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.onWindowAttributesChanged(params);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(false);

        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Each highlighted phrase records the builder length before it is appended and spans from
     * there to the new length. Example: the prefix is 8 spaces plus 6 characters, so s1 is 14 and
     * the 7-character phrase is coloured from 14 to 21. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * appended later from taking the colour.
     */
    private static SpannableStringBuilder buildOpenTipsText(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("        检测到您未开启");
        int s1 = builder.length();
        builder.append("读取联系人权限");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11C379")), s1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append("，造成来电时无法正常显示");

        int s2 = builder.length();
        builder.append("联系人");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11C379")), s2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("和");
        int s3 = builder.length();
        builder.append("号码归属地");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11C379")), s3, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("。\n\n        请及时修复权限，以免影响正常使用。");
        return builder;
    }

    /**
     * Builds the same coloured text as buildOpenTipsText and then adds a final paragraph with the
     * settings path.
     */
    private static SpannableStringBuilder buildRepairTipsText(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("        检测到您未开启");
        int s1 = builder.length();
        builder.append("读取联系人权限");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11C379")), s1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append("，造成来电时无法正常显示");

        int s2 = builder.length();
        builder.append("联系人");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11C379")), s2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("和");
        int s3 = builder.length();
        builder.append("号码归属地");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11C379")), s3, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("。\n\n        请及时修复权限，以免影响正常使用。");

        builder.append("\n\n        修复路径：设置-应用管理-动来电-权限管理-读取联系人-点击允许。");
        return builder;
    }
}

/*
 * Asks the user, in a small dialog-style screen, whether a named permission has been switched on,
 * and reports the answer through RequestCallback. start stores the callback and the name in static
 * fields, which bindViews reads to build the bold HTML question. Confirm calls onConfirm, while
 * cancel and the back key call onCancel, and each path then closes the screen.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;

public class NoResultPermissionRequestActivity extends Activity {

    /**
     * A later start replaces both of these, so clicks on a screen that is already open go to the
     * newest callback.
     */
    private static RequestCallback callback;
    private static String permissionName = "";

    public interface RequestCallback {
        void onConfirm();
        void onCancel();
    }

    public static void start(Context context, RequestCallback callbackcontext, String name) {
        // A null context returns before anything is stored, leaving the previous callback and name
        // in place.
        if (context == null) return;
        Intent intent = new Intent(context, NoResultPermissionRequestActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        callback = callbackcontext;
        NoResultPermissionRequestActivity.permissionName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_request);
        StatusBarUtil.setTranslucentStatusBar(this, StatusBarUtil.MODE_COLOR);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black_50));
        View rootView = findViewById(R.id.activity_main);
        bindViews(rootView);
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back key answers as a cancel, so the caller's flow goes on.
        if (callback != null) {
            callback.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Unlike the guide screens, pausing does not finish this one, so it stays open until it
        // gets an explicit answer.
        super.onPause();
    }

    private void bindViews(View rootView) {
        TextView tv = (TextView) findViewById(R.id.content);
        Spanned sp = Html.fromHtml("您已经开启<b>【" + permissionName + "】</b><br/>权限了吗？");
        tv.setText(sp);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onConfirm();
                }
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                }
                finish();
            }
        });
    }
}

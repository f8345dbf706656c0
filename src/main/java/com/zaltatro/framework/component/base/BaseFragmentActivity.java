/*
 * Abstract activity base on BaseKTVActivity. It hides the title bar, sends messageHandler messages
 * to onMessage, reuses a single Toast for showToast, marks the user active through the application
 * on every resume, and hides the soft keyboard on request.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanbetec.ktv.ringtone.BaseKTVActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;

public abstract class BaseFragmentActivity extends BaseKTVActivity {
    /**
     * Shared by every showToast call, so a new text replaces the current one rather than queuing
     * another toast.
     */
    private Toast toast;

    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void onMessage(Message msg) {
    }

    protected void sendMessage(Message msg) {
        messageHandler.sendMessage(msg);
    }

    protected void sendEmptyMessage(int what) {
        messageHandler.sendEmptyMessage(what);
    }

    public void showToast(String text) {
        if (toast == null) {
            // Built from the application context, so the cached toast holds no reference to this
            // activity.
            toast = Toast.makeText(this.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KGRingApplication.getMyApplication().toActiveUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

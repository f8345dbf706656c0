/*
 * Dialog event callback with empty methods, so users override only the events they handle.
 */
package com.lanbetec.ktv.dialog.callback;

public class DialogCallback {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSelect(String action, String what, int index) {
    }

    public void onMessage(String action, String data) {
    }

    public void onCancel() {
    }
}

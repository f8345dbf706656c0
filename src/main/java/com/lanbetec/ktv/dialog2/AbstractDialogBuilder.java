/*
 * Holds the builder state shared by dialogs: title, callback, interceptor and cancelable, which
 * defaults to true. Each setter returns T, the concrete builder, so chained calls keep subclass
 * methods available.
 */
package com.lanbetec.ktv.dialog2;

import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.dialog.callback.ViewFilter;

public abstract class AbstractDialogBuilder <T extends AbstractDialogBuilder> {

    protected String title;
    protected DialogCallback callback;
    protected boolean cancelable=true;
    protected ViewFilter interceptor;

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (T) this;
    }

    public T setCallback(DialogCallback callback) {
        this.callback = callback;
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }
}

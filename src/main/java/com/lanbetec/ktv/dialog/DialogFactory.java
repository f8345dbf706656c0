package com.lanbetec.ktv.dialog;

import com.lanbetec.ktv.dialog2.SimpleDialogBuilder;
import com.lanbetec.ktv.dialog2.TextDialogBuilder;

public class DialogFactory {

    /**
     * Builders are new on every call and carry no shared state.
     */
    public static TextDialogBuilder createCommonBuilder() {
        return new TextDialogBuilder();
    }

    public static SimpleDialogBuilder createLoadingBuilder() {
        return new SimpleDialogBuilder();
    }
}

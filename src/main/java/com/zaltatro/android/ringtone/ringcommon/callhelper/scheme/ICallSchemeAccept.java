/*
 * Common contract for the interchangeable ways of answering a ringing call.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.Context;

public interface ICallSchemeAccept {
    public void acceptCall(Context context) throws Exception;
}

/*
 * Common contract for ways of ending a call, reporting whether it succeeded.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.Context;

public interface ICallSchemeReject {

    public boolean rejectCall(Context context) throws Exception;

}

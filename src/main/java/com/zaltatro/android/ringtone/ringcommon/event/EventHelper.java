package com.zaltatro.android.ringtone.ringcommon.event;

import org.greenrobot.eventbus.c;

public class EventHelper {

    /**
     * Registration is guarded by a check first so repeated calls with the same listener do not
     * register it twice.
     */
    public static final void register(Object listener) {
        if (!c.a().b(listener)) {
            c.a().a(listener);
        }
    }

    public static final void unregister(Object listener) {
        c.a().c(listener);
    }

    public static final void postEvent(EventData event) {
        c.a().d(event);
    }

    /**
     * Shortcut for posting an EventData that carries only the given code in value.
     */
    public static final void postCode(int code) {
        EventData event = new EventData(code);
        c.a().d(event);
    }


}

/*
 * Static wrapper around the default EventBus, so every listener and poster shares one bus
 * instance.
 */
package com.zaltatro.android.ringtone.ringcommon.event;

import org.greenrobot.eventbus.EventBus;

public class EventHelper {

    public static final void register(Object listener) {
        // The check comes first because registering an already registered subscriber makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(listener)) {
            EventBus.getDefault().register(listener);
        }
    }

    public static final void unregister(Object listener) {
        EventBus.getDefault().unregister(listener);
    }

    public static final void postEvent(EventData event) {
        EventBus.getDefault().post(event);
    }

    public static final void postCode(int code) {
        EventData event = new EventData(code);
        EventBus.getDefault().post(event);
    }


}

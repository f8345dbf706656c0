/*
 * Event object carried on the EventBus, where value holds the event code and the other fields are
 * optional extras set by the poster.
 */
package com.zaltatro.android.ringtone.ringcommon.event;

public class EventData {

    public int value;
    public int arg1;
    public int arg2;
    public Object tag;
    public int what;
    public Object payload;

    public EventData(int value) {
        this.value = value;
    }

}

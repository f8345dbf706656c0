/*
 * Keeps a process-wide last-in-first-out list of Ringtone entries, with every method synchronized
 * on the single instance.
 */
package com.zaltatro.android.ringtone.history;

import com.zaltatro.android.ringtone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtones of a pack still to be set, last pushed first.
 */
public class RingtoneStack {

    private static final RingtoneStack sInstance = new RingtoneStack();
    private final List<Ringtone> stack = new ArrayList<>();

    public static RingtoneStack getInstance() {
        return sInstance;
    }

    public synchronized void push(Ringtone ringtone) {
        stack.add(ringtone);
    }

    public synchronized Ringtone pop() {
        // Removes from the end, so the most recent push comes out first; an empty stack returns
        // null, so callers can loop until they get null.
        return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
    }

    public synchronized boolean isEmpty() {
        return stack.isEmpty();
    }

    public synchronized void clear() {
        stack.clear();
    }
}

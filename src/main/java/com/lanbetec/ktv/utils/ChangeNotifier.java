/*
 * Process-wide singleton holding listeners; notifyChange calls onEnabled or onDisabled on each
 * registered listener whose getType equals the given type and skips the others.
 */
package com.lanbetec.ktv.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners of a type (the red dots) when that type is switched on or off.
 */
public class ChangeNotifier {

    private static ChangeNotifier instance;
    private final List<Listener> listeners = new ArrayList<>();

    public static synchronized ChangeNotifier getInstance() {
        if (instance == null) {
            instance = new ChangeNotifier();
        }
        return instance;
    }

    public void register(Listener listener) {
        // contains compares with equals, so registering the same listener twice keeps a single
        // entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyChange(int type, boolean enabled) {
        // Loops over a copy, so a listener can unregister itself in its callback without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener.getType() == type) {
                if (enabled) {
                    listener.onEnabled();
                } else {
                    listener.onDisabled();
                }
            }
        }
    }

    public interface Listener {
        int getType();

        void onEnabled();

        void onDisabled();
    }
}

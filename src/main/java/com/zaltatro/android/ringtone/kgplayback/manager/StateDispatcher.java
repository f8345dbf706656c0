/*
 * Delivers state events to a set of listeners on one dedicated background thread. Events, listener
 * additions and removals are all posted as messages to a Handler on that thread's looper, so they
 * run one at a time in posting order. A listener added after an event was sent does not receive
 * it. Subclasses supply dispatch, which maps each message onto calls on one listener.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class StateDispatcher<T> {

    /**
     * Plain listeners in registration order. This list is also the lock object that guards both
     * collections.
     */
    private List<T> listeners = new ArrayList<T>();
    /**
     * Started in the constructor; its looper runs every message this dispatcher handles.
     */
    private HandlerThread thread = new HandlerThread("StateDispatcher");
    private DispatchHandler handler;
    /**
     * Listeners that implement IInterface are keyed by their binder, so two proxy objects for the
     * same remote callback share one entry.
     */
    private HashMap<IBinder, T> binderListeners;

    public StateDispatcher() {
        thread.start();
        // The handler is built after start() because getLooper only returns a looper once the
        // thread has been started.
        handler = new DispatchHandler(thread.getLooper());
        binderListeners = new HashMap<IBinder, T>();
    }

    /**
     * @param state 发送事件消息
     */
    public void sendEvent(int state) {
        // Each overload wraps its arguments in a StateMessage and posts it under code 0x1000. The
        // call returns at once, and listeners are notified later on the dispatcher thread.
        handler.obtainMessage(0x1000, new StateMessage(state)).sendToTarget();
    }

    /**
     * @param state 发送事件消息
     */
    public void sendEvent(int state, int arg1, int arg2) {
        handler.obtainMessage(0x1000, new StateMessage(state, arg1, arg2, null)).sendToTarget();
    }

    /**
     * @param state 发送事件消息
     */
    public void sendEvent(int state, int arg1, int arg2, String text) {
        handler.obtainMessage(0x1000, new StateMessage(state, arg1, arg2, text)).sendToTarget();
    }

    public void addStateListener(T listener) {
        // Registration is queued like events, so this log only means the request was posted, not
        // that the listener is already in the set.
        handler.obtainMessage(0x1001, listener).sendToTarget();
        Logger.logDebugTagged("StateDispatcher", "addStateListener successful!");
    }

    public void removeStateListener(T listener) {
        handler.obtainMessage(0x1002, listener).sendToTarget();
    }


    protected abstract void dispatch(T target, StateMessage msg) throws RemoteException;

    private class DispatchHandler extends Handler {

        private DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1000:
                    // Every plain listener is notified first, then every binder listener. A
                    // RemoteException from one listener is printed and does not stop delivery to
                    // the rest.
                    synchronized (listeners) {
                        for (T listener : listeners) {
                            try {
                                dispatch(listener, (StateMessage) msg.obj);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        for (IBinder binder : binderListeners.keySet()) {
                            try {
                                T target = binderListeners.get(binder);
                                if (target != null) {
                                    dispatch(target, (StateMessage) msg.obj);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 0x1001:
                    synchronized (listeners) {
                        Logger.logDebugTagged("StateDispatcher", "add listener:" + msg.obj);
                        // An IInterface listener is stored under its binder and replaces any
                        // earlier entry for that binder. Any other object is added only if no
                        // equal object is already in the list.
                        if (msg.obj instanceof IInterface) {
                            IBinder binder = ((IInterface) msg.obj).asBinder();
                            binderListeners.put(binder, (T) msg.obj);
                        } else if (!listeners.contains(msg.obj)) {
                            listeners.add((T) msg.obj);
                        }
                        Logger.logDebugTagged("StateDispatcher", "listeners:size=" + (binderListeners.size() + listeners.size()));
                    }
                    break;
                case 0x1002:
                    synchronized (listeners) {
                        Logger.logDebugTagged("StateDispatcher", "remove listener:" + msg.obj);
                        // Removal uses the same test as addition, so a remote listener is matched
                        // by its binder, not by the proxy object passed in.
                        if (msg.obj instanceof IInterface) {
                            IBinder binder = ((IInterface) msg.obj).asBinder();
                            binderListeners.remove(binder);
                        } else {
                            listeners.remove(msg.obj);
                        }
                        Logger.logDebugTagged("StateDispatcher", "listeners:size=" + (binderListeners.size() + listeners.size()));
                    }
                    break;
            }
        }
    }

    /**
     * The same mutable instance is handed to every listener for one event. Fields left unset by
     * the one-argument constructor stay 0 or null.
     */
    public class StateMessage {
        public int state;
        public int arg1;
        public int arg2;
        public String text;

        public StateMessage(int state) {
            this.state = state;
        }

        public StateMessage(int state, int arg1, int arg2, String text) {
            this.state = state;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.text = text;
        }
    }
}

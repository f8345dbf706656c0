/*
 * Defines six notifications and the Binder code that carries them from a sender to a receiver,
 * which may be in another process. A receiver extends MiniBarNotifyStub and implements the
 * methods. A sender passes the receiver's IBinder to asInterface and calls the result like a local
 * object. For a binder in another process, each call goes through Proxy: it writes an interface
 * token and the arguments into a Parcel and blocks on transact. onTransact then checks the token,
 * reads the arguments back in the same order and runs the real method. The TRANSACTION_ constants
 * pair each Proxy method with its onTransact case.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress callback that KGRingtonePlayerManager sends to the mini play bar (aidl style).
 */
public interface IMiniBarNotifyInterface extends IInterface {

    void onShow() throws RemoteException;

    void onHide() throws RemoteException;

    void onClose() throws RemoteException;

    /**
     * The flag is sent as an int, 1 or 0, because the request Parcel carries no separate boolean
     * slot here.
     */
    void setPlaying(boolean isPlaying) throws RemoteException;

    /**
     * This is the only call in the interface that returns a value; the receiver's int comes back
     * in the reply Parcel after the no-exception marker.
     */
    int queryState(int state) throws RemoteException;

    void setProgress(float progress) throws RemoteException;

    /**
     * Receiving end of the contract. A subclass implements the six methods and hands out this
     * object; calls from another process reach it through onTransact on one of that process's
     * binder threads.
     */
    abstract class MiniBarNotifyStub extends Binder implements IMiniBarNotifyInterface {
        /**
         * Every Proxy request starts with this token, and enforceInterface checks it on arrival,
         * so both ends must use the same string. It is also the key that queryLocalInterface looks
         * up.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.ringtone.kgplayback.IMiniBarNotifyInterface";

        public MiniBarNotifyStub() {
            // Registering this object under DESCRIPTOR is what lets asInterface, when called in
            // the same process, return this Stub itself instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the Stub itself when the binder lives in this
         * process. Otherwise it returns a new Proxy, so in-process calls skip parceling and run on
         * the caller's thread. Two results for the same remote binder are distinct Proxy objects,
         * so compare their asBinder() values when matching receivers.
         */
        public static IMiniBarNotifyInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMiniBarNotifyInterface) {
                return (IMiniBarNotifyInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read the arguments in exactly the order the matching Proxy method
            // wrote them; a swapped read yields wrong values silently rather than an error.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query; no token check applies to this
                    // code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onShow: {
                    // Throws if the request does not begin with DESCRIPTOR's token, before any
                    // argument is read or any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    onShow();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHide: {
                    data.enforceInterface(DESCRIPTOR);
                    onHide();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClose: {
                    data.enforceInterface(DESCRIPTOR);
                    onClose();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, which matches the 1 or 0 that Proxy writes.
                    setPlaying((data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = queryState(data.readInt());
                    // The marker must come before the result, because Proxy calls readException
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    setProgress(data.readFloat());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the receiver lives in another process: each method marshals its arguments and
         * waits until the receiver's method has run.
         */
        private static class Proxy implements IMiniBarNotifyInterface {
            /**
             * The receiver's binder. Every call transacts on it, and asBinder returns it, so
             * identity comparisons should use this value.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onShow() throws RemoteException {
                // Both Parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so this thread waits for the receiver.
                    // If the receiver's process has died, transact throws a DeadObjectException,
                    // which is a RemoteException.
                    remote.transact(TRANSACTION_onShow, _data, _reply, 0);
                    // Rethrows on this side an exception that the receiving side recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHide() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onHide, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClose() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onClose, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlaying(boolean isPlaying) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sender half of the boolean encoding that onTransact decodes with readInt()
                    // != 0.
                    _data.writeInt(isPlaying ? 1 : 0);
                    remote.transact(TRANSACTION_setPlaying, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    remote.transact(TRANSACTION_queryState, _data, _reply, 0);
                    _reply.readException();
                    // The value is read only after readException, matching the writeNoException
                    // then writeInt order in onTransact.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setProgress(float progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(progress);
                    remote.transact(TRANSACTION_setProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the method order. Inserting a method in
         * the middle renumbers everything after it, so both ends must be built from the same
         * numbering.
         */
        static final int TRANSACTION_onShow = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onHide = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onClose = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPlaying = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_queryState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setProgress = IBinder.FIRST_CALL_TRANSACTION + 5;
    }
}

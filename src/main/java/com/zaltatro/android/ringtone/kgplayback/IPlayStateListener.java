/*
 * Defines fourteen player event callbacks and the Binder stub and proxy that carry them across
 * processes. A listener extends PlayStateListenerStub, implements the callbacks and passes its
 * binder to whoever raises the events. That party wraps the binder with asInterface and calls the
 * methods. For a binder in another process each call is a synchronous transaction: Proxy writes
 * the interface token and arguments, onTransact checks the token and reads the arguments back in
 * the same order, then runs the listener's method. Every callback returns void, so the reply
 * carries only the no-exception marker.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Player state callback of the playback service (aidl style: PlaybackStateDispatcher calls it from the
 * ":player" process, the pages implement PlayStateListenerStub).
 */
public interface IPlayStateListener extends IInterface {

    void onPlayStart() throws RemoteException;

    void onPlayPause() throws RemoteException;

    void onPlayResume() throws RemoteException;

    void onPlayStop() throws RemoteException;

    void onPlayNext() throws RemoteException;

    void onPlayPrevious() throws RemoteException;

    /**
     * Sent as two ints, progress first. onTransact reads them with two inline readInt() calls,
     * which relies on Java evaluating arguments left to right.
     */
    void onProgressChanged(int progress, int duration) throws RemoteException;

    /**
     * Uses the same two-int layout as onProgressChanged but has its own transaction code, so the
     * two events never share a case.
     */
    void onBufferingUpdate(int percent, int duration) throws RemoteException;

    /**
     * The text may arrive as null, because a null written with writeString is read back as null on
     * the other side.
     */
    void onTrackChanged(int position, int size, String text) throws RemoteException;

    void onPlayComplete() throws RemoteException;

    void onPlayError() throws RemoteException;

    /**
     * One int argument; the value passes through untouched and is interpreted only by the
     * listener.
     */
    void onModeChanged(int mode) throws RemoteException;

    void onDurationChanged(int arg1, int arg2) throws RemoteException;

    void onPlayPrepared() throws RemoteException;

    /**
     * Receiving base for listeners. It registers itself under DESCRIPTOR and dispatches incoming
     * codes, so a subclass only supplies the callbacks.
     */
    abstract class PlayStateListenerStub extends Binder implements IPlayStateListener {
        /**
         * The token every Proxy request starts with and enforceInterface checks; both ends must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.ringtone.kgplayback.IPlayStateListener";

        public PlayStateListenerStub() {
            // Makes this object findable by queryLocalInterface, so asInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this Stub for a binder in the same process, and
         * otherwise a new Proxy. A party keeping several listeners gets a different Proxy object
         * each time it wraps the same remote binder, so finding one for removal means comparing
         * asBinder() values.
         */
        public static IPlayStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlayStateListener) {
                return (IPlayStateListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // Returning this means writeStrongBinder sends this very object. The other process
            // receives a remote binder whose calls route back into onTransact here.
            return this;
        }

        /** No page waits for the prepared event, so it is a no-op unless a subclass overrides it. */
        @Override
        public void onPlayPrepared() throws RemoteException {
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls from another process run here on one of this process's binder threads, not on
            // its main thread, so callback bodies that touch UI have to hand work to the main
            // thread. In-process calls made through asInterface run on the caller's thread
            // instead.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPlayStart: {
                    // Throws if the request's first token is not DESCRIPTOR, before the callback
                    // runs.
                    data.enforceInterface(DESCRIPTOR);
                    onPlayStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayPause: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayResume: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayStop: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayStop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayNext: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayNext();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayPrevious: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayPrevious();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgressChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two ints are read as progress then duration, mirroring the write order
                    // in Proxy.onProgressChanged.
                    onProgressChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBufferingUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    onBufferingUpdate(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTrackChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads position, size and text in that order. The string comes last because
                    // Proxy writes it after both ints.
                    onTrackChanged(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayComplete();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayError: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlayError();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onModeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The mode int passes through untouched to the listener.
                    onModeChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDurationChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onDurationChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayPrepared: {
                    data.enforceInterface(DESCRIPTOR);
                    // Runs the Stub's empty default unless a subclass overrides it, and still
                    // writes the marker so the caller's readException succeeds.
                    onPlayPrepared();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall to Binder.onTransact, which handles framework codes and returns
            // false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used by the event source when the listener lives in another process. Every method sends
         * one synchronous transaction, so a slow listener holds up the source for the whole
         * callback.
         */
        private static class Proxy implements IPlayStateListener {
            /**
             * The listener's binder. asBinder returns it, so two Proxies wrapping the same
             * listener compare equal only through this value.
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
            public void onPlayStart() throws RemoteException {
                // Both Parcels are taken from a pool and returned in the finally block even if
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call block until the listener returns. A dead listener
                    // process makes transact throw a DeadObjectException, which is a
                    // RemoteException the caller has to handle.
                    remote.transact(TRANSACTION_onPlayStart, _data, _reply, 0);
                    // Rethrows here an exception the listener's side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayPause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayResume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayResume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayNext() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayNext, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayPrevious() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayPrevious, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgressChanged(int progress, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order, progress then duration, is the contract onTransact reads
                    // against.
                    _data.writeInt(progress);
                    _data.writeInt(duration);
                    remote.transact(TRANSACTION_onProgressChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBufferingUpdate(int percent, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(percent);
                    _data.writeInt(duration);
                    remote.transact(TRANSACTION_onBufferingUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTrackChanged(int position, int size, String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    _data.writeInt(size);
                    // A null text is allowed; readString on the other side returns null for it.
                    _data.writeString(text);
                    remote.transact(TRANSACTION_onTrackChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onModeChanged(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a single int after the token.
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_onModeChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDurationChanged(int arg1, int arg2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // arg1 is written before arg2, and the case for TRANSACTION_onDurationChanged
                    // reads them back in that order.
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);
                    remote.transact(TRANSACTION_onDurationChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Unlike the Stub's empty default, this always sends the transaction, so a remote
             * listener receives the prepared event and decides for itself whether to act.
             */
            @Override
            public void onPlayPrepared() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayPrepared, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 13 in method order; renumbering any of
         * them breaks dispatch for peers built with the old values.
         */
        static final int TRANSACTION_onPlayStart = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPlayPause = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPlayResume = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPlayStop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPlayNext = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPlayPrevious = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onProgressChanged = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onBufferingUpdate = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onTrackChanged = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onPlayComplete = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onPlayError = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onModeChanged = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onDurationChanged = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onPlayPrepared = IBinder.FIRST_CALL_TRANSACTION + 13;
    }
}

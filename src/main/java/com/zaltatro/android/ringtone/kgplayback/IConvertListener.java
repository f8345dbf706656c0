/*
 * Defines a four-callback listener that can cross processes through Binder. ConvertListenerStub is
 * the receiving side: an implementation extends it, and onTransact reads each incoming Parcel and
 * calls the matching method. Proxy is the sending side: each method writes the interface token and
 * arguments into a Parcel and transacts with the remote binder. asInterface picks between them.
 * The transaction codes, the descriptor and the argument order must match on both sides.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback of a conversion run by MediaConverterManager in the playback service (aidl style).
 */
public interface IConvertListener extends IInterface {

    void onConvertStart() throws RemoteException;

    void onConvertProgress(int progress) throws RemoteException;

    void onConvertFinish() throws RemoteException;

    void onConvertError(int what, int extra) throws RemoteException;

    abstract class ConvertListenerStub extends Binder implements IConvertListener {
        /**
         * Token written by the Proxy and checked by the stub; both processes need the identical
         * string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.ringtone.kgplayback.IConvertListener";

        public ConvertListenerStub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers get the stub itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IConvertListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process returns the local object, so calls run directly; any
            // other binder is wrapped in a Proxy that marshals through Parcels, and a null binder
            // gives null.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConvertListener) {
                return (IConvertListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConvertStart: {
                    // enforceInterface throws SecurityException for a Parcel whose leading token
                    // differs from the descriptor, before the callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    onConvertStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConvertProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    onConvertProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConvertFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    onConvertFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConvertError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads what and then extra, the same order in which Proxy.onConvertError
                    // writes them.
                    onConvertError(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConvertListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConvertStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking two-way call; readException rethrows an exception
                    // the remote side wrote into the reply.
                    remote.transact(TRANSACTION_onConvertStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConvertProgress(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    remote.transact(TRANSACTION_onConvertProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConvertFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onConvertFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConvertError(int what, int extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(what);
                    _data.writeInt(extra);
                    remote.transact(TRANSACTION_onConvertError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes are assigned by declaration order from FIRST_CALL_TRANSACTION; renumbering on one
         * side only would route calls to the wrong method.
         */
        static final int TRANSACTION_onConvertStart = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConvertProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onConvertFinish = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onConvertError = IBinder.FIRST_CALL_TRANSACTION + 3;
    }
}

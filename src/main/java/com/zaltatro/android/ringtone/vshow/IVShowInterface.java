/*
 * Defines a Binder interface for getting and setting an IPreference callback across processes.
 * VShowStub is the receiving side: a subclass implements getCallback and setCallback, and
 * onTransact turns incoming transaction codes into those calls. asInterface returns the local stub
 * when the binder lives in this process; otherwise it wraps the binder in VShowProxy, which packs
 * each call into a Parcel and sends it with transact. Both sides must agree on DESCRIPTOR and on
 * the codes, because enforceInterface rejects parcels with a different interface token.
 */
package com.zaltatro.android.ringtone.vshow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.component.api.IPreference;

public interface IVShowInterface extends IInterface{
    IPreference getCallback() throws RemoteException;
    void setCallback(IPreference preferenceInterface) throws RemoteException;
    abstract class VShowStub extends Binder implements IVShowInterface {
        private static final String DESCRIPTOR = "com.zaltatro.android.ringtone.vshow.IVShowlInterface";
        /**
         * The proxy sends codes 1 and 2, and onTransact switches on them. Renumbering one side
         * without the other routes calls to the wrong method.
         */
        static final int TRANSACTION_getCallback = 1;
        static final int TRANSACTION_setCallback = 2;

        public VShowStub() {
        attachInterface(this, DESCRIPTOR);
    }


        public static IVShowInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns non-null only for a binder created in this process under
            // the same descriptor, so same-process callers skip parceling.
            return (iin != null && iin instanceof IVShowInterface) ? (IVShowInterface) iin : new VShowProxy(obj);
        }
    }

        public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_getCallback:
                data.enforceInterface(DESCRIPTOR);
                IPreference _result = getCallback();
                reply.writeNoException();
                // A null callback is written as a null binder rather than failing.
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            case TRANSACTION_setCallback:
                data.enforceInterface(DESCRIPTOR);
                setCallback(IPreference.PreferenceStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            // Answers the standard interface-descriptor query without an interface-token check.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static class VShowProxy implements IVShowInterface {
        private IBinder remote;

        VShowProxy(IBinder remote) {
            this.remote = remote;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        public IPreference getCallback()throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IPreference _result;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                this.remote.transact(TRANSACTION_getCallback, data, reply, 0);
                // readException rethrows any exception the remote side wrote into the reply,
                // before the result is read.
                reply.readException();
                _result = IPreference.PreferenceStub.asInterface(reply.readStrongBinder());
            } finally {
                reply.recycle();
                data.recycle();
            }

            return _result;
        }

        public void setCallback(IPreference preferenceInterface)throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(preferenceInterface != null ? preferenceInterface.asBinder() : null);
                this.remote.transact(TRANSACTION_setCallback, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

        }
    }
}
}

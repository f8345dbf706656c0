/*
 * Defines a Binder IPC callback with a single method, onFailed, that carries an error string
 * between processes. Stub is the receiving side: its constructor registers it under DESCRIPTOR,
 * and onTransact unpacks incoming calls and runs onFailed. asInterface hands callers either that
 * local object or a Proxy, which packs the interface token and the string into a Parcel and sends
 * it with transact. The Proxy's write order must match the Stub's read order.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

public interface ICsccCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback
    {
        private static final java.lang.String DESCRIPTOR = "com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback interface,
         * generating a proxy if needed.
         */
        public static com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A Stub in the same process is found through attachInterface, so calls skip
            // parceling; a remote binder gets a Proxy instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback))) {
                return ((com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback)iin);
            }
            return new com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the standard descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFailed:
                {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR by throwing
                    // a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onFailed(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes that this interface does not define fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void onFailed(java.lang.String  error) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(error);
                    // Flag 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns, and readException rethrows any exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_onFailed, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION, and onFailed, the only method, takes
         * the first one.
         */
        static final int TRANSACTION_onFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void onFailed( final java.lang.String  error ) throws android.os.RemoteException;
}

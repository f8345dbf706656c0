/*
 * Stand-in for the hidden framework interface com.android.internal.telephony.ITelephony (not in the
 * public SDK; the android-all jar's version has no endCall): the binder interface with the one call
 * the app makes, hanging up through the telephony service that the binder stands for.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
        private static final int TRANSACTION_endCall = IBinder.FIRST_CALL_TRANSACTION + 4;

        public static ITelephony asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephony) {
                return (ITelephony) local;
            }
            return new ITelephony() {
                @Override
                public boolean endCall() throws RemoteException {
                    android.os.Parcel data = android.os.Parcel.obtain();
                    android.os.Parcel reply = android.os.Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        obj.transact(TRANSACTION_endCall, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }
    }
}

package com.zaltatro.android.ringtone.keepservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 保活服务连接接口
 */
public interface KeepConnection extends IInterface {
    public abstract String getConnectionName() throws RemoteException;

    /**
     * Hand-written Binder stub; the descriptor string must match on both sides or enforceInterface
     * throws SecurityException.
     */
    public static abstract class KGKeepConnectionStub extends Binder implements KeepConnection {


        public KGKeepConnectionStub() {
            this.attachInterface(this, "com.zaltatro.android.ringtone.keepservice.KeepConnection");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zaltatro.android.ringtone.keepservice.KeepConnection");
                    return true;
                }
                // The only method, getConnectionName, is transaction FIRST_CALL_TRANSACTION; any
                // other code goes to Binder's default handling.
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.zaltatro.android.ringtone.keepservice.KeepConnection");
                    String _result = this.getConnectionName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }
}

/*
 * A Binder interface for sending report entities to a service, with a Stub that unpacks incoming
 * transactions and calls the implementing report methods. Transaction 1 carries one optional
 * entity and a debug flag, and transaction 2 carries a typed list of entities. Both check the
 * descriptor string that the constructor attaches, then reply with no exception followed by 1 for
 * true or 0 for false.
 */
package com.zaltatro.apmlib.cscc.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.List;

public interface ICsccManagerService extends IInterface {
    boolean report(CsccEntity entity, boolean isDebugMode) throws RemoteException;

    boolean report(List<CsccEntity> entries) throws RemoteException;


    abstract class Stub extends Binder implements ICsccManagerService {
        public Stub() {
            this.attachInterface(this, "com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
        }

        /**
         * Any code other than 1, 2 and the interface query is passed to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    boolean isDebugMode = false;
                    CsccEntity entity;
                    // A leading int says whether an entity follows: 0 means null, and any other
                    // value means a parcelled entity read through CsccEntity.CREATOR. Reads must
                    // follow the sender's write order: presence flag, entity, then debug flag.
                    if (0 != data.readInt()) {
                        entity = CsccEntity.CREATOR.createFromParcel(data);
                    } else {
                        entity = null;
                    }

                    // Any nonzero int means debug mode.
                    if (0 != data.readInt()) {
                        isDebugMode = true;
                    }

                    boolean res = this.report(entity, isDebugMode);
                    reply.writeNoException();
                    reply.writeInt(res ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    result = this.report(data.createTypedArrayList(CsccEntity.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // The binder interface-transaction code must answer with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    return true;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    return result;
            }
        }

        /**
         * The stub is itself the binder object that is passed across processes.
         */
        public IBinder asBinder() {
            return this;
        }
    }
}

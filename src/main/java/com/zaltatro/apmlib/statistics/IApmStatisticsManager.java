/*
 * Declares the statistics service contract as a Binder interface and supplies a server-side Stub
 * that decodes incoming transactions into calls on it. Each method maps to a fixed transaction
 * code from 1 to 22. onTransact checks the interface token, reads the arguments in the sender's
 * write order, calls the abstract method that a subclass implements, and writes a no-exception
 * header followed by any return value. Parcelable arguments travel behind an int flag, where zero
 * means null.
 */
package com.zaltatro.apmlib.statistics;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.DataCollectApmEntity;
import com.zaltatro.apmlib.apm.NetQualityEntity;

import java.util.Map;

/**
 * Every method throws RemoteException because a call may cross a process boundary. The Stub routes
 * codes to them, for example 1 to recordLong, 7 to addSample, 20 to reportNetQuality and 21 to
 * reportDataCollect.
 */
public interface IApmStatisticsManager extends IInterface {
    void addCount(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    void addDuration(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    void addLong(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    void addSample(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    void addTotal(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    void clearData(ApmDataEnum apmDataEnum) throws RemoteException;

    long getLong(ApmDataEnum apmDataEnum) throws RemoteException;

    Map getMap(ApmDataEnum apmDataEnum) throws RemoteException;

    boolean isEnabled(ApmDataEnum apmDataEnum) throws RemoteException;

    boolean isRecording(ApmDataEnum apmDataEnum) throws RemoteException;

    void recordBoolean(ApmDataEnum apmDataEnum, boolean value) throws RemoteException;

    void recordBundle(ApmDataEnum apmDataEnum, Bundle bundle) throws RemoteException;

    void recordLong(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    /**
     * Unlike the other record methods, recordPair takes no ApmDataEnum, so code 17 reads only two
     * strings.
     */
    void recordPair(String value1, String value2) throws RemoteException;

    void recordText(ApmDataEnum apmDataEnum, String value1, String value2) throws RemoteException;

    void reportDataCollect(DataCollectApmEntity dataCollectApmEntity) throws RemoteException;

    void reportNetQuality(NetQualityEntity netQualityEntity) throws RemoteException;

    void setBoolean(ApmDataEnum apmDataEnum, boolean value) throws RemoteException;

    /**
     * The only method keyed by an int id; code 18 receives the boolean encoded as an int.
     */
    void setFlagById(int id,boolean op ) throws RemoteException;

    void setLong(ApmDataEnum apmDataEnum, long value) throws RemoteException;

    void startRecording(ApmDataEnum apmDataEnum) throws RemoteException;

    void stopRecording(ApmDataEnum apmDataEnum) throws RemoteException;

    /**
     * A concrete subclass implements the interface methods, and the Stub turns each incoming
     * Binder transaction into one of those calls.
     */
    public static abstract class Stub extends Binder implements IApmStatisticsManager {

        public Stub() {
            // Registers this object under the descriptor string. Senders must write this string as
            // the interface token, INTERFACE_TRANSACTION returns it, and queryLocalInterface with
            // the same string yields this object within the process.
            attachInterface(this, "com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
        }
        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every handled code; only the default branch replaces it, with
            // Binder's own answer.
            boolean _result = true;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the descriptor query with the same string the constructor attached.
                    reply.writeString("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    _result = true;
                    break;
                }
                case 1: {
                    // Throws SecurityException if the sender's token differs from the descriptor,
                    // before any argument is read.
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // Java evaluates arguments left to right, so the null flag and the enum are
                    // read before the long, matching the order the sender writes. For example,
                    // flag 1, enum, 500 gives recordLong(item, 500), while flag 0, 500 gives
                    // recordLong(null, 500).
                    recordLong(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    // Reached only after the call returns, so the header reports success only when
                    // recordLong did not throw.
                    reply.writeNoException();
                    break;
                }

                case 2: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    addLong(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    break;
                }

                case 3: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    addCount(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    break;
                }

                case 4: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    addDuration(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    break;
                }

                case 5: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    setLong(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    break;
                }

                case 6: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    addTotal(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    break;
                }

                case 7: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // Codes 1 to 7 share one layout: flag, optional enum, then a long.
                    addSample(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    break;
                }
                case 8: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // Query codes write the no-exception header first and then the result; the
                    // boolean goes out as an int, 1 for true and 0 for false.
                    boolean _result8 = isEnabled(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    break;
                }
                case 9: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    boolean _result9 = isRecording(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result9 ? 1 : 0);
                    break;
                }
                case 10: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // The item is read into a local first so that the two strings are read after
                    // it in order: flag, optional enum, first string, second string.
                    ApmDataEnum item = 0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null;
                    String val0 = data.readString();
                    String val1 = data.readString();
                    recordText(item, val0, val1);
                    reply.writeNoException();
                    break;
                }
                case 11: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // Transaction codes do not follow declaration order; stopRecording is 11 while
                    // startRecording is 19.
                    stopRecording(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                case 12: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    clearData(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                case 13: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum param0 = 0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null;
                    // Each parcelable has its own int flag, so either one may arrive as null
                    // independently of the other.
                    Bundle param1 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                    recordBundle(param0, param1);
                    reply.writeNoException();
                    break;

                }
                case 14: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum item = 0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null;
                    // Any non-zero int decodes as true.
                    boolean value = 0 != data.readInt();
                    recordBoolean(item, value);
                    reply.writeNoException();
                    break;
                }
                case 15: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    long _result15 = getLong(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // The long follows the header, so the reader must consume the exception header
                    // before reading it.
                    reply.writeLong(_result15);
                    break;

                }
                case 16: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    Map _result16 = getMap(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // The raw Map is written with writeMap, so its keys and values must be types
                    // that Parcel.writeValue accepts.
                    reply.writeMap(_result16);
                    break;
                }
                case 17: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    String val0 = data.readString();
                    String val1 = data.readString();
                    recordPair(val0, val1);
                    reply.writeNoException();
                    break;
                }
                case 18: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    int val0 = data.readInt();
                    boolean val2 = 0 != data.readInt();
                    // The id is passed on exactly as read; no range check happens here.
                    setFlagById(val0, val2);
                    reply.writeNoException();
                    break;
                }
                case 19: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    startRecording(0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                case 20: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // Entity objects use the same flag-then-parcelable layout as ApmDataEnum, each
                    // with its own CREATOR.
                    NetQualityEntity entity = 0 != data.readInt() ? NetQualityEntity.CREATOR.createFromParcel(data) : null;
                    reportNetQuality(entity);
                    reply.writeNoException();
                    break;
                }
                case 21: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    DataCollectApmEntity param0 = 0 != data.readInt() ? DataCollectApmEntity.CREATOR.createFromParcel(data) : null;
                    reportDataCollect(param0);
                    reply.writeNoException();
                    break;
                }
                case 22: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum param0 = 0 != data.readInt() ? ApmDataEnum.CREATOR.createFromParcel(data) : null;
                    boolean param1 = 0 != data.readInt();
                    setBoolean(param0, param1);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Codes not listed above go to Binder.onTransact, whose return value becomes
                    // the result, so it can report a code as unhandled.
                    _result = super.onTransact(code, data, reply, flags);
                }
                break;
            }

            return _result;
        }
    }

}

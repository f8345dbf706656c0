/*
 * Defines a two-method preference service that can be called across processes through Binder.
 * PreferenceStub is the receiving side: a service subclasses it to implement putString and hasKey,
 * and onTransact unpacks incoming calls. asInterface returns that object directly within the same
 * process, or wraps a remote binder in PreferenceProxy, which packs each call into a Parcel. The
 * proxy and the stub must agree on the descriptor string, the transaction codes and the order in
 * which values are written.
 */
package com.zaltatro.framework.component.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPreference extends IInterface
{
  public abstract void putString(String key, String value)
    throws RemoteException;

  public abstract boolean hasKey(String key)
    throws RemoteException;

  public static abstract class PreferenceStub extends Binder
    implements IPreference
  {
    public PreferenceStub()
    {
      // Registering the descriptor lets queryLocalInterface find this object when the binder is
      // used in its own process.
      attachInterface(this, "com.zaltatro.framework.component.preference.IPreference");
    }

    public static IPreference asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.zaltatro.framework.component.preference.IPreference");
      if ((localInterface != null) && ((localInterface instanceof IPreference)))
        return (IPreference)localInterface;
      return new PreferenceProxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Codes 1 and 2 must match those sent by PreferenceProxy. enforceInterface first checks the
     * descriptor token that opens the parcel, and then each case reads its arguments in the order
     * the proxy wrote them.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        data.enforceInterface("com.zaltatro.framework.component.preference.IPreference");
        putString(data.readString(), data.readString());
        reply.writeNoException();
        break;
      case 2:
        data.enforceInterface("com.zaltatro.framework.component.preference.IPreference");
        boolean found = hasKey(data.readString());
        reply.writeNoException();
        // The boolean travels as an int, 1 for true and 0 for false, which the proxy's hasKey
        // turns back into a boolean.
        reply.writeInt(found ? 1 : 0);
        break;
      case INTERFACE_TRANSACTION:
        reply.writeString("com.zaltatro.framework.component.preference.IPreference");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class PreferenceProxy
      implements IPreference
    {
      private IBinder remote;

      PreferenceProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void putString(String key, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zaltatro.framework.component.preference.IPreference");
          data.writeString(key);
          data.writeString(value);
          this.remote.transact(1, data, reply, 0);
          // readException rethrows any exception the remote side reported, and the finally block
          // recycles both parcels even when transact throws.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean hasKey(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zaltatro.framework.component.preference.IPreference");
          data.writeString(key);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          if (result != 0)
            return true;
          return false;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

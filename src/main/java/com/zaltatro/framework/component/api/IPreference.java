package com.zaltatro.framework.component.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPreference extends IInterface
{
  public abstract void putString(String paramString1, String paramString2)
    throws RemoteException;

  public abstract boolean hasKey(String paramString)
    throws RemoteException;

  /**
   * Server side: dispatches incoming transactions to putString and hasKey implemented by the
   * subclass.
   */
  public static abstract class PreferenceStub extends Binder
    implements IPreference
  {
    public PreferenceStub()
    {
      attachInterface(this, "com.zaltatro.framework.component.preference.IPreference");
    }

    public static IPreference asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.zaltatro.framework.component.preference.IPreference");
      // In the same process the local object is returned and called directly; otherwise calls go
      // through a binder proxy.
      if ((localIInterface != null) && ((localIInterface instanceof IPreference)))
        return (IPreference)localIInterface;
      return new PreferenceProxy(paramIBinder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      switch (paramInt1)
      {
      case 1:
        paramParcel1.enforceInterface("com.zaltatro.framework.component.preference.IPreference");
        // The two strings are read in the order the proxy writes them: key first, then value.
        putString(paramParcel1.readString(), paramParcel1.readString());
        paramParcel2.writeNoException();
        break;
      case 2:
        paramParcel1.enforceInterface("com.zaltatro.framework.component.preference.IPreference");
        boolean bool2 = hasKey(paramParcel1.readString());
        paramParcel2.writeNoException();
        // The boolean travels as an int, 1 for true and 0 for false, matching the proxy's readInt
        // check.
        paramParcel2.writeInt(bool2 ? 1 : 0);
        break;
      // This code answers an interface-descriptor query with the descriptor string.
      case 1598968902:
        paramParcel2.writeString("com.zaltatro.framework.component.preference.IPreference");
        break;
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      }
      return bool;
    }

    private static class PreferenceProxy
      implements IPreference
    {
      private IBinder remote;

      PreferenceProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void putString(String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.zaltatro.framework.component.preference.IPreference");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          // Transaction codes 1 and 2 must stay in step with the cases in onTransact.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows an exception reported by the remote side before any reply data is read.
          localParcel2.readException();
          return;
        }
        finally
        {
          // Both parcels are recycled even when the transaction throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public boolean hasKey(String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.zaltatro.framework.component.preference.IPreference");
          localParcel1.writeString(paramString);
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          int i = localParcel2.readInt();
          if (i != 0)
            return true;
          return false;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}

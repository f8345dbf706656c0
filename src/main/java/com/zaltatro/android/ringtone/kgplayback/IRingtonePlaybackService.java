/*
 * Defines the command set of a ringtone playback service, together with the Binder stub and proxy
 * that carry it across processes. Commands cover playback control, playlist editing, volume and
 * position queries, an audio-effect object, ringtone check, save, export and share, and listener
 * registration. The service extends Stub, and a client wraps its binder with asInterface, getting
 * either the Stub itself in-process or a Proxy that parcels every call. Each Proxy method writes
 * the interface token and then its arguments, and blocks on transact; onTransact verifies the
 * token, reads the arguments in the same order, runs the implementation, then writes the
 * no-exception marker and any result. Listener and effect objects travel as binders, so the
 * service calls back through the other interfaces' own stubs and proxies.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.framework.component.api.IPreference;
import java.util.List;

/**
 * Binder interface of RingtonePlaybackService, which runs in the ":player" process (aidl style;
 * PlaybackServiceUtil is its client).
 */
public interface IRingtonePlaybackService extends IInterface {

    /**
     * The ringtone may be null; it is sent behind a presence flag, followed by the two strings.
     */
    void playRingtone(SimpleRingtone ringtone, String preCmd, String fileTag) throws RemoteException;

    void start() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void release() throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    int getPosition() throws RemoteException;

    String getCurrentPath() throws RemoteException;

    /**
     * The boolean result travels back as an int, 1 or 0.
     */
    boolean enqueue(SimpleRingtone ringtone) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /**
     * The listener is sent as its binder. The service gets it back through
     * PlayStateListenerStub.asInterface, so a remote listener arrives as a fresh Proxy object on
     * every call.
     */
    void registerCallback(IPlayStateListener callback) throws RemoteException;

    /**
     * Because registerCallback and this call each receive a new Proxy for a remote listener, the
     * two objects are never the same instance; only their asBinder() values can match.
     */
    void unregisterCallback(IPlayStateListener callback) throws RemoteException;

    void clearPlaylist() throws RemoteException;

    /**
     * The list is sent first and the position second. The whole list travels in one transaction,
     * so a very large list can fail with a TransactionTooLargeException.
     */
    void insertPlaylist(List<SimpleRingtone> list, int pos) throws RemoteException;

    void appendPlaylist(List<SimpleRingtone> list, int pos) throws RemoteException;

    /**
     * From another process this returns a freshly built list of copies, so editing it does not
     * change the service's playlist. In-process, the implementation's own return value is handed
     * back unchanged.
     */
    List<SimpleRingtone> getPlaylist() throws RemoteException;

    int getSessionId() throws RemoteException;

    void setPlaylist(List<SimpleRingtone> list) throws RemoteException;

    void removeFromPlaylist(SimpleRingtone ringtone) throws RemoteException;

    void preloadRingtone(SimpleRingtone ringtone) throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void seekTo(int ringtoneIndex) throws RemoteException;

    /**
     * The result crosses as a binder, so a remote caller gets an IPreference wrapper whose calls
     * go back to the object held by the service.
     */
    IPreference getAudioEffect() throws RemoteException;

    void setAudioEffect(IPreference effectPreference) throws RemoteException;

    boolean checkRingtone(int index, String title, String path) throws RemoteException;

    void saveRingtone(String title, String path) throws RemoteException;

    /**
     * The five values are written in the order declared here, and onTransact reads them back in
     * that same order.
     */
    void exportRingtone(String titleSrc, String titleDest, int startPos, int endPos, int convertFlag) throws RemoteException;

    void toggleShuffle() throws RemoteException;

    void toggleRepeat() throws RemoteException;

    /**
     * The listener is passed as its binder, and the receiving side rebuilds it with
     * IConvertListener.ConvertListenerStub.asInterface.
     */
    void setOnStateListener(IConvertListener listener) throws RemoteException;

    void shareRingtone(SimpleRingtone source, String preCmd, String fileTag) throws RemoteException;

    SimpleRingtone getCurrentRingtone() throws RemoteException;

    /**
     * The callback is sent as its binder followed by the type int, in that order.
     */
    void addListener(IMiniBarNotifyInterface callback, int type) throws RemoteException;

    void removeListener(IMiniBarNotifyInterface callback, int type) throws RemoteException;

    float getVolumeLevel() throws RemoteException;

    void setDataSource(String path) throws RemoteException;

    boolean isBuffering() throws RemoteException;

    /**
     * Receiving base for the service: the implementation extends this and supplies every method,
     * and this class turns incoming transactions into calls on it.
     */
    abstract class Stub extends Binder implements IRingtonePlaybackService {
        /**
         * The token every request must start with, and the key under which attachInterface
         * registers this object.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.ringtone.kgplayback.IRingtonePlaybackService";

        public Stub() {
            // Registration lets asInterface in the service's own process return this object
            // directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this Stub when in the same process, and otherwise a new
         * Proxy. In the same-process case no Parcel is involved: SimpleRingtone objects and lists
         * are passed by reference, so changes the implementation makes to them are visible to the
         * caller. A remote caller always works on copies.
         */
        public static IRingtonePlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRingtonePlaybackService) {
                return (IRingtonePlaybackService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // Returning this lets the service's binder be handed out through writeStrongBinder.
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Remote calls arrive on the service process's binder threads and can run concurrently
            // with one another, so the implementation has to tolerate overlapping calls.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query, with no token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_playRingtone: {
                    // Throws if the request does not start with DESCRIPTOR's token, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a ringtone follows. With flag 0 the ringtone is
                    // null and the strings are read at once. With flag 1 the CREATOR must consume
                    // exactly what writeToParcel wrote, or preCmd and fileTag are read from the
                    // wrong place. The arguments are read left to right, matching the write order.
                    playRingtone((data.readInt() != 0 ? SimpleRingtone.CREATOR.createFromParcel(data) : null), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    // A float argument, read with the float reader that matches Proxy.setVolume's
                    // writeFloat.
                    setVolume(data.readFloat());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPosition();
                    reply.writeNoException();
                    // The marker goes before the result because Proxy reads the exception slot
                    // first.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getCurrentPath();
                    reply.writeNoException();
                    // The path may be null; writeString handles null and readString on the
                    // caller's side returns it as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_enqueue: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decodes the same presence flag as playRingtone, and returns the boolean
                    // result as 1 or 0.
                    boolean _result = enqueue((data.readInt() != 0 ? SimpleRingtone.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's listener binder; a null one comes
                    // through asInterface as null.
                    registerCallback(IPlayStateListener.PlayStateListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each unregister call wraps the binder anew, so the object passed on is not
                    // the instance registerCallback received.
                    unregisterCallback(IPlayStateListener.PlayStateListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    clearPlaylist();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_insertPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    // The list is read before the position, matching the Proxy. A null list
                    // arrives as null, and an empty one as an empty ArrayList.
                    insertPlaylist(data.createTypedArrayList(SimpleRingtone.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_appendPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same wire layout as insertPlaylist, list then position, but a separate code,
                    // so the two reach different methods.
                    appendPlaylist(data.createTypedArrayList(SimpleRingtone.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SimpleRingtone> _result = getPlaylist();
                    reply.writeNoException();
                    // writeTypedList accepts null, and the Proxy's createTypedArrayList then
                    // returns null to the caller.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getSessionId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the list is sent; the same null and empty rules apply as for
                    // insertPlaylist.
                    setPlaylist(data.createTypedArrayList(SimpleRingtone.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeFromPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same presence-flag layout as the other single-ringtone calls.
                    removeFromPlaylist((data.readInt() != 0 ? SimpleRingtone.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_preloadRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    preloadRingtone((data.readInt() != 0 ? SimpleRingtone.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    previous();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The index is passed as a plain int.
                    seekTo(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAudioEffect: {
                    data.enforceInterface(DESCRIPTOR);
                    IPreference _result = getAudioEffect();
                    reply.writeNoException();
                    // Sends the effect object's binder, or a null binder when the implementation
                    // returns null.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_setAudioEffect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the caller's effect object from its binder with
                    // IPreference.PreferenceStub.asInterface.
                    setAudioEffect(IPreference.PreferenceStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads index, title and path in that order, then answers with 1 or 0.
                    boolean _result = checkRingtone(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_saveRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads title before path, matching Proxy.saveRingtone.
                    saveRingtone(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_exportRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the two titles and then the three ints, in declaration order.
                    exportRingtone(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toggleShuffle: {
                    data.enforceInterface(DESCRIPTOR);
                    toggleShuffle();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toggleRepeat: {
                    data.enforceInterface(DESCRIPTOR);
                    toggleRepeat();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOnStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the caller's listener from its binder with
                    // IConvertListener.ConvertListenerStub.asInterface.
                    setOnStateListener(IConvertListener.ConvertListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shareRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as playRingtone: a flagged ringtone, then preCmd and fileTag.
                    shareRingtone((data.readInt() != 0 ? SimpleRingtone.CREATOR.createFromParcel(data) : null), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    SimpleRingtone _result = getCurrentRingtone();
                    reply.writeNoException();
                    // The 1 or 0 written before the ringtone tells the Proxy whether to run
                    // CREATOR. With 0, nothing else follows and the caller gets null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the callback binder and then the type int; the order must match
                    // Proxy.addListener.
                    addListener(IMiniBarNotifyInterface.MiniBarNotifyStub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors addListener. For a remote callback, matching the earlier
                    // registration again depends on binder identity, because a new Proxy is built
                    // here.
                    removeListener(IMiniBarNotifyInterface.MiniBarNotifyStub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVolumeLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    float _result = getVolumeLevel();
                    reply.writeNoException();
                    // The float result follows the marker.
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_setDataSource: {
                    data.enforceInterface(DESCRIPTOR);
                    // The path may be null, since writeString and readString both carry null.
                    setDataSource(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isBuffering: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isBuffering();
                    reply.writeNoException();
                    // The boolean result is encoded as 1 or 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which handles the framework's own
            // codes and returns false otherwise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the service is in another process; each method
         * performs one blocking transaction on the service's binder.
         */
        private static class Proxy implements IRingtonePlaybackService {
            /**
             * The service's binder; asBinder returns it for identity comparisons.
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
            public void playRingtone(SimpleRingtone ringtone, String preCmd, String fileTag) throws RemoteException {
                // Both Parcels come from a pool and are returned in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets a null ringtone cross: for example, null becomes just
                    // the int 0, and the two strings follow directly.
                    if (ringtone != null) {
                        _data.writeInt(1);
                        ringtone.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(preCmd);
                    _data.writeString(fileTag);
                    // Flags 0 makes the calling thread wait until the service's method returns. If
                    // the service process has died, transact throws a DeadObjectException, which
                    // is a RemoteException.
                    remote.transact(TRANSACTION_playRingtone, _data, _reply, 0);
                    // Rethrows here an exception the service side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVolume(float volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(volume);
                    remote.transact(TRANSACTION_setVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPosition, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, in the order the Stub wrote the
                    // reply.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentPath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentPath, _data, _reply, 0);
                    _reply.readException();
                    // A null path written by the service comes back as null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean enqueue(SimpleRingtone ringtone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ringtone != null) {
                        _data.writeInt(1);
                        ringtone.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_enqueue, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is treated as true.
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IPlayStateListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder. For a PlayStateListenerStub that is the Stub
                    // itself, so the service's calls on it come back to that object.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IPlayStateListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder as registerCallback did for the same listener, which
                    // is what lets the service match the two calls.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearPlaylist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearPlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void insertPlaylist(List<SimpleRingtone> list, int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list is written before the position; a null list is written as absent
                    // and arrives as null.
                    _data.writeTypedList(list);
                    _data.writeInt(pos);
                    remote.transact(TRANSACTION_insertPlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void appendPlaylist(List<SimpleRingtone> list, int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    _data.writeInt(pos);
                    remote.transact(TRANSACTION_appendPlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<SimpleRingtone> getPlaylist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlaylist, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList of new SimpleRingtone objects on every call.
                    return _reply.createTypedArrayList(SimpleRingtone.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessionId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlaylist(List<SimpleRingtone> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole list travels in one transaction, so a very large list can fail
                    // with a TransactionTooLargeException.
                    _data.writeTypedList(list);
                    remote.transact(TRANSACTION_setPlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFromPlaylist(SimpleRingtone ringtone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ringtone != null) {
                        _data.writeInt(1);
                        ringtone.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_removeFromPlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void preloadRingtone(SimpleRingtone ringtone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ringtone != null) {
                        _data.writeInt(1);
                        ringtone.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_preloadRingtone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void next() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_next, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_previous, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void seekTo(int ringtoneIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The index travels as a single int.
                    _data.writeInt(ringtoneIndex);
                    remote.transact(TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPreference getAudioEffect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAudioEffect, _data, _reply, 0);
                    _reply.readException();
                    // Wraps the returned binder with IPreference.PreferenceStub.asInterface, so
                    // calls on the result go back to the service's object.
                    return IPreference.PreferenceStub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAudioEffect(IPreference effectPreference) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null effect object is sent as a null binder.
                    _data.writeStrongBinder(effectPreference != null ? effectPreference.asBinder() : null);
                    remote.transact(TRANSACTION_setAudioEffect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkRingtone(int index, String title, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeString(title);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_checkRingtone, _data, _reply, 0);
                    _reply.readException();
                    // The boolean answer is read back from an int after the exception check.
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void saveRingtone(String title, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(title);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_saveRingtone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void exportRingtone(String titleSrc, String titleDest, int startPos, int endPos, int convertFlag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(titleSrc);
                    _data.writeString(titleDest);
                    _data.writeInt(startPos);
                    _data.writeInt(endPos);
                    // The write order here is the exact order onTransact reads the five values.
                    _data.writeInt(convertFlag);
                    remote.transact(TRANSACTION_exportRingtone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toggleShuffle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_toggleShuffle, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toggleRepeat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_toggleRepeat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOnStateListener(IConvertListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_setOnStateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shareRingtone(SimpleRingtone source, String preCmd, String fileTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (source != null) {
                        _data.writeInt(1);
                        source.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(preCmd);
                    _data.writeString(fileTag);
                    remote.transact(TRANSACTION_shareRingtone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SimpleRingtone getCurrentRingtone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentRingtone, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by the Stub; with 0, the result is null and
                    // no ringtone data follows.
                    return (_reply.readInt() != 0 ? SimpleRingtone.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addListener(IMiniBarNotifyInterface callback, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback's binder comes before the type int.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_addListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeListener(IMiniBarNotifyInterface callback, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder as addListener did, so the service can match it to the
                    // earlier registration.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_removeListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getVolumeLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVolumeLevel, _data, _reply, 0);
                    _reply.readException();
                    // Reads the float that the Stub wrote after the marker.
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDataSource(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_setDataSource, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBuffering() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isBuffering, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is treated as true.
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * The thirty-eight codes run from FIRST_CALL_TRANSACTION + 0 to + 37 in declaration order,
         * and onTransact dispatches on them. Reordering or inserting a method shifts every later
         * code, so both ends must be built from the same list.
         */
        static final int TRANSACTION_playRingtone = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getCurrentPath = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_enqueue = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_clearPlaylist = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_insertPlaylist = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_appendPlaylist = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getPlaylist = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setPlaylist = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_removeFromPlaylist = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_preloadRingtone = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getAudioEffect = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setAudioEffect = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_checkRingtone = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_saveRingtone = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_exportRingtone = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_toggleShuffle = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_toggleRepeat = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setOnStateListener = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_shareRingtone = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getCurrentRingtone = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_getVolumeLevel = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setDataSource = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_isBuffering = IBinder.FIRST_CALL_TRANSACTION + 37;
    }
}

/*
 * Defines a Binder IPC contract for controlling a screen filter service, plus the stub and proxy
 * that carry it between processes. A client gets an instance from
 * FilterServiceManagerStub.asInterface. In the same process it receives the service object itself.
 * Otherwise it receives a proxy that writes the interface token and arguments into a Parcel, calls
 * transact with a numeric code, and reads back an exception marker and any result. On the service
 * side, onTransact checks the token, reads the arguments in the same order and dispatches to the
 * methods the service implements. Both ends must agree on every code and on the order of every
 * value.
 */
package com.talnoria.nightmode.filter.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Through the proxy each call crosses a process boundary and can fail with RemoteException; a
 * caller holding the local stub calls the implementation directly.
 */
public interface FilterServiceManager extends IInterface {
    void startFilter() throws RemoteException;

    void stopFilter() throws RemoteException;

    void setFilterColor(int colorIndex, int filterPercent, int dimPercent) throws RemoteException;

    void showNotification() throws RemoteException;

    void hideNotification() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isNotifying() throws RemoteException;

    /**
     * The minutes value is carried as a plain int, with no range check on either side.
     */
    void pauseFilter(int minutes) throws RemoteException;

    void resumeFilter() throws RemoteException;

    int getPauseTimeLeft() throws RemoteException;

    void exit() throws RemoteException;

    /**
     * Service implementations extend this class; being a Binder, an instance can be handed to
     * clients, and their incoming calls arrive in onTransact.
     */
    public static abstract class FilterServiceManagerStub extends Binder implements FilterServiceManager {
        /**
         * Written first in every request and checked by enforceInterface; it also keys the
         * local-interface lookup, so both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "com.talnoria.nightmode.filter.service.FilterServiceManagerInterface";
        /**
         * Codes 10 and 11 are named here while codes 1–9 appear as literals in both onTransact and
         * the proxy; every code must be unique and identical on both sides.
         */
        static final int TRANSACTION_getPauseTimeLeft = 10;
        static final int TRANSACTION_exit = 11;

        public static FilterServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process,
            // because the stub constructor registers itself under DESCRIPTOR; calls then skip
            // parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof FilterServiceManager)) {
                // A remote binder, or a local one registered for another type, is wrapped in a
                // proxy that marshals each call.
                return new FilterServiceManagerProxy(obj);
            }
            return (FilterServiceManager) iin;
        }

        /**
         * Returns the fallback that proxies call when transact reports a code was not handled; it
         * is null unless something assigns sDefaultImpl.
         */
        public static FilterServiceManager getDefaultImpl() {
            return FilterServiceManagerProxy.sDefaultImpl;
        }

        public FilterServiceManagerStub() {
            // Registering this object under DESCRIPTOR is what lets asInterface return it directly
            // to in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering with DESCRIPTOR
            // lets the other side confirm which interface this binder implements.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // enforceInterface throws if the request's token does not match, so a
                        // parcel written for a different interface is rejected before any argument
                        // is read.
                        data.enforceInterface(DESCRIPTOR);
                        startFilter();
                        // writeNoException must come first in every reply, because the proxy's
                        // readException consumes this marker before reading any result.
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        stopFilter();
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        // The three ints are read in the order the proxy writes them (colorIndex,
                        // filterPercent, dimPercent). Reordering either side swaps the values without any
                        // error.
                        setFilterColor(data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        showNotification();
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        hideNotification();
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result = isRunning();
                        reply.writeNoException();
                        // Booleans travel as ints: 1 for true, 0 for false. The proxy treats any
                        // non-zero value as true.
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result2 = isNotifying();
                        reply.writeNoException();
                        reply.writeInt(_result2 ? 1 : 0);
                        return true;
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        // The single int is the minutes value written by the proxy's pauseFilter.
                        pauseFilter(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface(DESCRIPTOR);
                        resumeFilter();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getPauseTimeLeft:
                        data.enforceInterface(DESCRIPTOR);
                        int _result3 = getPauseTimeLeft();
                        reply.writeNoException();
                        // The remaining pause time follows the exception marker as a plain int.
                        reply.writeInt(_result3);
                        return true;
                    case TRANSACTION_exit:
                        data.enforceInterface(DESCRIPTOR);
                        exit();
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes fall through to Binder's default handling, which returns
                        // false; the proxy then tries the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client-side implementation used when the service lives in another process. Each method
         * follows the same sequence: obtain two parcels, write the token and arguments, and
         * transact. It then either delegates to the default implementation or reads the exception
         * marker and result. Finally it recycles both parcels.
         */
        private static class FilterServiceManagerProxy implements FilterServiceManager {
            /**
             * Shared by all proxies; when set, it receives any call whose transact returns false.
             */
            public static FilterServiceManager sDefaultImpl;
            private IBinder remote;

            FilterServiceManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this proxy, so passing it back
                // through asInterface yields a working interface again.
                return this.remote;
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void startFilter() throws RemoteException {
                // Parcels come from a pool and are returned in finally, so they are released even
                // if transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply. A false return
                    // means the other side did not handle code 1; only then, and only if a default
                    // implementation exists, is the call forwarded to it.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().startFilter();
                            return;
                        }
                    }
                    // readException rethrows an exception the service wrote into the reply; after
                    // a normal return it just consumes the marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void stopFilter() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().stopFilter();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void setFilterColor(int colorIndex, int filterPercent, int dimPercent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    // Written in the order colorIndex, filterPercent, dimPercent to match the
                    // three readInt calls in onTransact case 3.
                    _data.writeInt(colorIndex);
                    _data.writeInt(filterPercent);
                    _data.writeInt(dimPercent);
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().setFilterColor(colorIndex, filterPercent, dimPercent);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void showNotification() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(4, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().showNotification();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void hideNotification() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(5, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().hideNotification();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Stays false unless the reply carries a non-zero int; for example, a reply of 1
                // yields true.
                boolean _status = false;
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(6, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            // The default implementation's answer is returned directly, and the
                            // finally block still recycles both parcels.
                            return FilterServiceManagerStub.getDefaultImpl().isRunning();
                        }
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _status = true;
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public boolean isNotifying() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _status = false;
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(7, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            return FilterServiceManagerStub.getDefaultImpl().isNotifying();
                        }
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _status = true;
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void pauseFilter(int minutes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    // minutes goes in right after the token, and the stub reads it back as
                    // pauseFilter's only argument.
                    _data.writeInt(minutes);
                    if (!this.remote.transact(8, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().pauseFilter(minutes);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void resumeFilter() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(9, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().resumeFilter();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public int getPauseTimeLeft() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    if (!this.remote.transact(FilterServiceManagerStub.TRANSACTION_getPauseTimeLeft, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            return FilterServiceManagerStub.getDefaultImpl().getPauseTimeLeft();
                        }
                    }
                    _reply.readException();
                    // The int read after the exception marker is returned unchanged.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.talnoria.nightmode.filter.service.FilterServiceManager
            public void exit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FilterServiceManagerStub.DESCRIPTOR);
                    // exit uses the same blocking round trip as the other calls, so the caller
                    // waits until the service's exit returns or throws.
                    if (!this.remote.transact(FilterServiceManagerStub.TRANSACTION_exit, _data, _reply, 0)) {
                        if (FilterServiceManagerStub.getDefaultImpl() != null) {
                            FilterServiceManagerStub.getDefaultImpl().exit();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * What the aidl tool generates from IShareMessageCallBack.aidl (this build has no aidl tool):
 *
 *   package com.ixriza.chat;
 *   interface IShareMessageCallBack {
 *       void gameUid(String json);
 *   }
 */
package com.ixriza.chat;

/**
 * The chat's answer to a share: the conversation the player picked, as JSON {targetId,type}.
 */
public interface IShareMessageCallBack extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.ixriza.chat.IShareMessageCallBack {
        /**
         * Interface token shared by both sides: Proxy writes it first in every call, onTransact
         * checks it with enforceInterface, and INTERFACE_TRANSACTION returns it to callers asking
         * what this binder implements.
         */
        private static final java.lang.String DESCRIPTOR = "com.ixriza.chat.IShareMessageCallBack";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so in the same process queryLocalInterface
            // in asInterface finds it and hands back this Stub instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ixriza.chat.IShareMessageCallBack interface,
         * generating a proxy if needed.
         */
        public static com.ixriza.chat.IShareMessageCallBack asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; then calls go straight to the
            // implementation with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof com.ixriza.chat.IShareMessageCallBack) {
                return (com.ixriza.chat.IShareMessageCallBack) iin;
            }
            // A binder from another process is wrapped so each gameUid call becomes a transaction.
            return new com.ixriza.chat.IShareMessageCallBack.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_gameUid: {
                    // Throws SecurityException when the parcel's token is not DESCRIPTOR, so a
                    // parcel built for another interface never reaches gameUid.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Read in the order Proxy wrote it, token then json; a null json written by
                    // writeString comes back as null.
                    _arg0 = data.readString();
                    this.gameUid(_arg0);
                    // Proxy's readException consumes this header; without it the caller could not
                    // tell success from a failed call.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder, which answers its own
                    // standard codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.ixriza.chat.IShareMessageCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void gameUid(java.lang.String json) throws android.os.RemoteException {
                // Both parcels come from a shared pool and go back in the finally block, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    // Flags 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns, then readException rethrows any exception the remote side wrote.
                    mRemote.transact(Stub.TRANSACTION_gameUid, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * First app-defined code; Stub's switch and Proxy's transact must use the same number.
         */
        static final int TRANSACTION_gameUid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * In the receiving process this runs on a binder thread, not the main thread, when the call
     * comes from another process.
     */
    public void gameUid(java.lang.String json) throws android.os.RemoteException;
}

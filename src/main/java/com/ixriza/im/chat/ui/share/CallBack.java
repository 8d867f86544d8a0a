/*
 * Wraps the game's AIDL share callback so it can travel in a Bundle. Writing stores the callback's
 * binder, and reading turns the binder back into an IShareMessageCallBack with Stub.asInterface,
 * so the receiving side can call the game through the same binder.
 */
package com.ixriza.im.chat.ui.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.chat.IShareMessageCallBack;

/**
 * Carries the game's share callback (a binder) to the share list screen in its arguments
 * (key "callback").
 */
public class CallBack implements Parcelable {

    private final IShareMessageCallBack callBack;

    public CallBack(IShareMessageCallBack callBack) {
        this.callBack = callBack;
    }

    protected CallBack(Parcel in) {
        // When the written binder was null, asInterface returns null, so getCallBack can return
        // null after a round trip.
        callBack = IShareMessageCallBack.Stub.asInterface(in.readStrongBinder());
    }

    /** The share screen answers through it: gameUid({"targetId":..,"type":..}). */
    public IShareMessageCallBack getCallBack() {
        return callBack;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null callback is written as a null binder, so a holder without a callback can still be
        // put into arguments.
        dest.writeStrongBinder(callBack == null ? null : callBack.asBinder());
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    public static final Creator<CallBack> CREATOR = new Creator<CallBack>() {
        @Override
        public CallBack createFromParcel(Parcel in) {
            return new CallBack(in);
        }

        @Override
        public CallBack[] newArray(int size) {
            return new CallBack[size];
        }
    };
}

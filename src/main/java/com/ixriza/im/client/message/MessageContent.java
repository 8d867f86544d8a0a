/*
 * Base of all message bodies. Subclasses implement encode and decode for the wire and extend the
 * parcel form, calling super first so that extra always comes first in the parcel.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.core.MessagePayload;

/**
 * The body of a message. Each kind carries a @ContentTag (its wire type) and encodes itself to a
 * MessagePayload; "extra" is the game's JSON that travels with any kind.
 */
public abstract class MessageContent implements Parcelable {
    public String extra;

    public MessageContent() {
    }

    protected MessageContent(Parcel in) {
        // Read first because writeToParcel writes it first; subclasses read their own fields after
        // calling this constructor.
        extra = in.readString();
    }

    public abstract MessagePayload encode();

    public abstract void decode(MessagePayload payload);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

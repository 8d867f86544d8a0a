/*
 * Identifies a conversation by its type, target and line, and equals and hashCode both use all
 * three. Two instances with the same three values therefore act as one key in maps and sets.
 * ConversationType maps to stored ints. The parcel form writes type, target and line in that
 * order, with -1 standing for a null type.
 */
package com.ixriza.im.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A conversation: its type, its target (the peer's uid or the group id) and its line.
 */
public class Conversation implements Parcelable {

    public enum ConversationType {
        Single(0),
        Group(1),
        ChatRoom(2);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown ints, e.g. 5, fall back to Single rather than failing.
         */
        public static ConversationType type(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Single;
        }
    }

    public ConversationType type;
    public String target;
    public int line;

    public Conversation() {
    }

    public Conversation(ConversationType type, String target, int line) {
        this.type = type;
        this.target = target;
        this.line = line;
    }

    public boolean isGroup() {
        return type == ConversationType.Group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        // TextUtils.equals treats two null targets as equal, which matches hashCode's 0 for a null
        // target.
        return line == that.line && type == that.type && TextUtils.equals(target, that.target);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return 31 * result + line;
    }

    @Override
    public String toString() {
        return "Conversation{" + type + "," + target + "," + line + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null type so the parcel constructor can restore null; passing -1 to
        // ConversationType.type would give Single instead.
        dest.writeInt(type == null ? -1 : type.getValue());
        dest.writeString(target);
        dest.writeInt(line);
    }

    protected Conversation(Parcel in) {
        int t = in.readInt();
        type = t == -1 ? null : ConversationType.type(t);
        target = in.readString();
        // Reads in the same order that writeToParcel wrote.
        line = in.readInt();
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}

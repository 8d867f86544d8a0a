/*
 * A voice clip: the file path or URL from the media base, plus a duration that travels under JSON
 * key "d" and comes after the base fields in a parcel. The two-argument constructor sets only the
 * local path, so remoteUrl stays null until something fills it.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 2, flag = PersistFlag.Persist_And_Count)
public class SoundMessageContent extends MediaMessageContent {
    /** Length in seconds. */
    public int duration;

    public SoundMessageContent() {
    }

    public SoundMessageContent(String localPath, int duration) {
        this.localPath = localPath;
        this.duration = duration;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson().put("d", duration);
    }

    @Override
    protected void fromJson(JSONObject json) {
        super.fromJson(json);
        // optInt gives 0 when "d" is missing or is not a number.
        duration = json.optInt("d");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, matching the read order of the Parcel constructor below.
        dest.writeInt(duration);
    }

    protected SoundMessageContent(Parcel in) {
        super(in);
        duration = in.readInt();
    }

    /**
     * Rebuilds through the Parcel constructor, which reads the base fields first.
     */
    public static final Creator<SoundMessageContent> CREATOR = new Creator<SoundMessageContent>() {
        @Override
        public SoundMessageContent createFromParcel(Parcel source) {
            return new SoundMessageContent(source);
        }

        @Override
        public SoundMessageContent[] newArray(int size) {
            return new SoundMessageContent[size];
        }
    };
}

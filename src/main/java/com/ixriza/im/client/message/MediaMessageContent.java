/*
 * Gives every file-bearing content one payload form. Subclasses extend toJson and fromJson, and
 * encode and decode turn that JSON into UTF-8 bytes in binaryContent and back. The local path is
 * never put in the payload, only in the parcel, so a decoded content has remoteUrl but no
 * localPath.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A content with a file: the local path on this device and the URL it was uploaded to. The
 * payload carries the URL (and what subclasses add) as JSON.
 */
public abstract class MediaMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;

    public MediaMessageContent() {
    }

    protected MediaMessageContent(Parcel in) {
        super(in);
        localPath = in.readString();
        remoteUrl = in.readString();
    }

    /** The payload's JSON; subclasses add their fields. */
    protected JSONObject toJson() throws JSONException {
        // The remote URL goes under key "u"; a null URL leaves the key out of the JSON.
        return new JSONObject().put("u", remoteUrl);
    }

    protected void fromJson(JSONObject json) {
        // A missing key gives null rather than an empty string.
        remoteUrl = json.optString("u", null);
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            payload.binaryContent = toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // On a JSON failure the payload is still returned, with binaryContent left unset.
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        if (payload.binaryContent == null) {
            // There is nothing to parse, so the fields keep their current values.
            return;
        }
        try {
            fromJson(new JSONObject(new String(payload.binaryContent, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            // JSON that cannot be parsed is printed, and the fields stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, in the same order the Parcel constructor reads them back;
        // the two must stay in step.
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
    }
}

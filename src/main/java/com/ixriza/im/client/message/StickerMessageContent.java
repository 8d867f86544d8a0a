package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sticker from an emotion pack: the pack id, the sticker's type and its size in pixels.
 */
@ContentTag(type = 3, flag = PersistFlag.Persist_And_Count)
public class StickerMessageContent extends MediaMessageContent {
    public String packageId;
    public int type;
    public int width;
    public int height;

    public StickerMessageContent() {
    }

    public StickerMessageContent(String localPath, String packageId, int type) {
        this.localPath = localPath;
        this.packageId = packageId;
        this.type = type;
    }

    /** Height over width (1 when the size is not known). */
    public float getScale() {
        return width <= 0 || height <= 0 ? 1f : (float) height / width;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson().put("p", packageId).put("t", type).put("w", width).put("h", height);
    }

    @Override
    protected void fromJson(JSONObject json) {
        super.fromJson(json);
        packageId = json.optString("p", null);
        type = json.optInt("t");
        width = json.optInt("w");
        height = json.optInt("h");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(packageId);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    protected StickerMessageContent(Parcel in) {
        super(in);
        packageId = in.readString();
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<StickerMessageContent> CREATOR = new Creator<StickerMessageContent>() {
        @Override
        public StickerMessageContent createFromParcel(Parcel source) {
            return new StickerMessageContent(source);
        }

        @Override
        public StickerMessageContent[] newArray(int size) {
            return new StickerMessageContent[size];
        }
    };
}

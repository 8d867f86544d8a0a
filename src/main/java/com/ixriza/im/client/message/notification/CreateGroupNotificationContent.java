/*
 * Models a persisted group notification tagged with content type 104. encode writes g, on and gn
 * into a JSON payload that decode reads back. The Parcel pair copies on and gn after the
 * superclass state, and formatNotification fills on and gn into a string resource.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 104, flag = PersistFlag.Persist)
public class CreateGroupNotificationContent extends GroupNotificationMessageContent {

    public CreateGroupNotificationContent() {
    }

    @Override
    public String formatNotification(Message message) {
        String format = "";
        try {
            format = UIUtils.getString(R.string.sdk_im_noti_create_group_other_info_v5);
            // ${1} receives on and ${2} receives gn, so a template "${1}: ${2}" with on "A" and gn
            // "B" becomes "A: B".
            format = format.replace("${1}",on);
            format = format.replace("${2}",gn);
        } catch (Throwable e) {
            // A null on or gn makes replace throw; format then keeps the substitutions done so far
            // instead of being reset to "".
            e.printStackTrace();
        }
        return format;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("g", g);
            jsonObject.put("on", on);
            jsonObject.put("gn", gn);
            // The text is encoded with the platform default charset, which is the same one decode
            // uses when it rebuilds the string.
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        // decode reads back g, gn and on. A null binaryContent leaves every field unchanged.
        try {
            if (payload.binaryContent != null) {
                String content = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(content);
                g = jsonObject.optString("g");
                gn = jsonObject.optString("gn");
                on = jsonObject.optString("on");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only on and gn are written here, in the order the Parcel constructor reads them; the two
        // sides have to change together.
        dest.writeString(this.on);
        dest.writeString(this.gn);
    }


    protected CreateGroupNotificationContent(Parcel in) {
        super(in);
        this.on = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateGroupNotificationContent> CREATOR = new Creator<CreateGroupNotificationContent>() {
        @Override
        public CreateGroupNotificationContent createFromParcel(Parcel source) {
            return new CreateGroupNotificationContent(source);
        }

        @Override
        public CreateGroupNotificationContent[] newArray(int size) {
            return new CreateGroupNotificationContent[size];
        }
    };
}

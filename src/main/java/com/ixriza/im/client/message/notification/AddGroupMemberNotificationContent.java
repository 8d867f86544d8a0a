/*
 * Carries a persisted group notification tagged with content type 105 whose state is the inherited
 * gn and on fields. encode and decode move those two fields through a JSON object stored as
 * payload bytes. The Parcel constructor and writeToParcel copy the same fields after the
 * superclass state, and formatNotification substitutes them into a string resource.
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

@ContentTag(type = 105, flag = PersistFlag.Persist)
public class AddGroupMemberNotificationContent extends GroupNotificationMessageContent {


    public AddGroupMemberNotificationContent() {
    }

    @Override
    public String formatNotification(Message message) {
        String format = "";
        try {
            // Each ${n} marker in the resource is replaced by a field, and String.replace changes
            // every occurrence, so a template "${1} / ${2}" with on "A" and gn "B" yields "A / B".
            format = UIUtils.getString(R.string.sdk_im_noti_invite_join_group_you_info_v5);
            format= format.replace("${1}",on);
            format = format.replace("${2}",gn);

        } catch (Throwable e) {
            // A null on or gn makes String.replace throw NullPointerException, which lands here
            // and yields an empty string rather than a half-filled template.
            e.printStackTrace();
            return "";
        }
        return format;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gn", gn);
            jsonObject.put("on", on);
            // getBytes here and the String constructor in decode both use the platform default
            // charset.
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String content = new String(payload.binaryContent);

                JSONObject jsonObject = new JSONObject(content);
                // optString returns "" for an absent key, so a payload without gn or on overwrites
                // the field with an empty string.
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
        // The Parcel constructor reads on then gn in this same order; changing one side alone
        // would swap the two values.
        dest.writeString(this.on);
        dest.writeString(this.gn);
    }


    protected AddGroupMemberNotificationContent(Parcel in) {
        super(in);
        this.on = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddGroupMemberNotificationContent> CREATOR = new Creator<AddGroupMemberNotificationContent>() {
        @Override
        public AddGroupMemberNotificationContent createFromParcel(Parcel source) {
            return new AddGroupMemberNotificationContent(source);
        }

        @Override
        public AddGroupMemberNotificationContent[] newArray(int size) {
            return new AddGroupMemberNotificationContent[size];
        }
    };
}

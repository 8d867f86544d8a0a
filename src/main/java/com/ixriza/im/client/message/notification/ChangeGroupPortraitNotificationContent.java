/*
 * Holds a persisted group notification with content type 112 and two extra public strings, n and
 * n2. encode and decode carry g, o, n and n2 as JSON in the payload bytes. The Parcel constructor
 * and writeToParcel move o, n and n2 after the superclass state. formatNotification gets a venue
 * label from the group looked up by g and, depending on the inherited fromSelf flag, fills one of
 * two string resources.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;
import android.text.TextUtils;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 112, flag = PersistFlag.Persist)
public class ChangeGroupPortraitNotificationContent extends GroupNotificationMessageContent {

    /**
     * 操作人姓名
     */
    public String n;

    public String n2;

    public ChangeGroupPortraitNotificationContent() {
    }

    @Override
    public String formatNotification(Message message) {
        String format = "";
        try {

            // The lookup is inside the try, so a failing call is caught and the method returns "".
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(g, false);
            String venueName = groupInfo != null && groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizTypeName : "";
            // Falls back from bizTypeName to bizType when the first is null or empty; if groupInfo
            // or its extra is null, the label is "".
            if(TextUtils.isEmpty(venueName)){
                venueName = groupInfo != null && groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            }

            // When fromSelf is true, only the label is put into ${1}. Otherwise n fills ${1} and
            // the label fills ${2}, so with n "X" and label "Y" the template "${1} ... ${2}"
            // becomes "X ... Y".
            if (fromSelf) {
                format = UIUtils.getString(R.string.sdk_im_noti_update_group_avatar_you_info_v5);
                format = format.replace("${1}", venueName);

            } else {
                format = UIUtils.getString(R.string.sdk_im_noti_update_group_avatar_other_info_v5);
                format = format.replace("${1}", n);
                format = format.replace("${2}", venueName);
            }
        } catch (Throwable e) {
            // A null n or label makes replace throw; format then holds whatever was assigned
            // before, which may be the raw resource text.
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
            jsonObject.put("o", o);
            jsonObject.put("n", n);
            jsonObject.put("n2", n2);
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String content = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(content);
                g = jsonObject.optString("g");
                o = jsonObject.optString("o");
                n = jsonObject.optString("n");
                // Any absent key becomes "" through optString.
                n2 = jsonObject.optString("n2");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads o, n and n2 in this same order, so any change has to be
        // made on both sides.
        dest.writeString(this.o);
        dest.writeString(this.n);
        dest.writeString(this.n2);
    }


    protected ChangeGroupPortraitNotificationContent(Parcel in) {
        super(in);
        this.o = in.readString();
        this.n = in.readString();
        this.n2 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangeGroupPortraitNotificationContent> CREATOR = new Creator<ChangeGroupPortraitNotificationContent>() {
        @Override
        public ChangeGroupPortraitNotificationContent createFromParcel(Parcel source) {
            return new ChangeGroupPortraitNotificationContent(source);
        }

        @Override
        public ChangeGroupPortraitNotificationContent[] newArray(int size) {
            return new ChangeGroupPortraitNotificationContent[size];
        }
    };
}

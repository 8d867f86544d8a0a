/*
 * Represents a persisted group notification with content type 110. encode and decode move the
 * inherited g and gn fields through a JSON payload, and the Parcel constructor reads them back in
 * the order writeToParcel writes them. formatNotification looks up the group by g through
 * ChatManager to get a venue label and fills that label and gn into a string resource.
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

/**
 * 群名称修改
 */

@ContentTag(type = 110, flag = PersistFlag.Persist)
public class ChangeGroupNameNotificationContent extends GroupNotificationMessageContent {

    public ChangeGroupNameNotificationContent() {
    }

    @Override
    public String formatNotification(Message message) {

        // This lookup sits outside the try block, so an exception from getGroupInfo reaches the
        // caller instead of being caught below.
        GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(g, false);

        // The label prefers bizTypeName and falls back to bizType when that is null or empty. A
        // missing groupInfo or groupTextVoiceLevelExtra gives "". For example, bizTypeName "" with
        // bizType "X" yields "X".
        String venueName = groupInfo != null && groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizTypeName : "";

        if(TextUtils.isEmpty(venueName)){

            venueName = groupInfo != null && groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";

        }

        String format = "";
        try {
            format = UIUtils.getString(R.string.sdk_im_noti_modify_group_name_you_info_v5);
            format =format.replace("${1}",venueName);
            format =format.replace("${2}",gn);
        } catch (Throwable e) {
            // format is not reset here, so it keeps every substitution made before the throw; a
            // null gn, for example, returns the template with ${1} filled and ${2} still present.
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
            jsonObject.put("gn", gn);
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            // The payload is still returned when this happens, just without binaryContent.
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
                // optString turns an absent key into "", overwriting any earlier value.
                gn = jsonObject.optString("gn");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor, which reads g and then gn.
        dest.writeString(this.g);
        dest.writeString(this.gn);
    }


    protected ChangeGroupNameNotificationContent(Parcel in) {
        super(in);
        this.g = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangeGroupNameNotificationContent> CREATOR = new Creator<ChangeGroupNameNotificationContent>() {
        @Override
        public ChangeGroupNameNotificationContent createFromParcel(Parcel source) {
            return new ChangeGroupNameNotificationContent(source);
        }

        @Override
        public ChangeGroupNameNotificationContent[] newArray(int size) {
            return new ChangeGroupNameNotificationContent[size];
        }
    };
}

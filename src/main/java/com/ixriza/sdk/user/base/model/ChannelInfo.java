/*
 * Gson-mapped holder for a channel account: user id, channel code and channel user.
 * parseChannelInfo turns JSON into an instance and returns null on any parse error, after logging
 * the input and the stack trace. parseChannelInfoToJsonStr serializes an instance back using the
 * same SerializedName keys.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

public final class ChannelInfo {

    @SerializedName("userId")
    private String userId;

    @SerializedName("channelCode")
    private String channelCode;

    @SerializedName("channelUser")
    private String channelUser;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelUser() {
        return channelUser;
    }

    public void setChannelUser(String channelUser) {
        this.channelUser = channelUser;
    }

    /**
     * Parse {@link ChannelInfo}
     */
    public static ChannelInfo parseChannelInfo(String accountJson) {
        try {
            Gson gson = new Gson();
            // Gson returns null for null or empty input without throwing, so that case returns
            // null and nothing is logged.
            ChannelInfo channelInfo = gson.fromJson(accountJson, ChannelInfo.class);
            return channelInfo;
        } catch (Exception e) {
            // The logging is itself guarded, so a failure while reporting never escapes this
            // method.
            try {
                // Empty input skips logging because it holds nothing useful to record.
                if (!TextUtils.isEmpty(accountJson)) {
                    Map<String, String> data = new HashMap();
                    data.put("where", "channelInfo|parsechanelInfo");
                    data.put("what", accountJson);
                    data.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("accountParse", data);
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parse the channel info to Json string.
     */
    public static String parseChannelInfoToJsonStr(ChannelInfo channelInfo){
        // A null channelInfo serializes to the string "null".
        Gson gson = new Gson();
        return gson.toJson(channelInfo);
    }

    @Override
    public String toString() {
        return "channelInfo{" +
                ", userId='" + userId + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", channelUser='" + channelUser + '\'' +
                '}';
    }
}

package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The user center's account, as returned in rspData by the login/register/bind/getInfo calls and
 * as saved in the "SdkAccount" preferences. The check-email reply fills only the three flags.
 */
public final class AccountInfo implements Cloneable {

    @SerializedName("userid")
    private String userId;

    @SerializedName("sessionid")
    private String sessionId;

    /**
     * The passport (email) name of a normal user.
     */
    @SerializedName("name")
    private String name;

    /**
     * The verified email address.
     */
    @SerializedName("email")
    private String email;

    /**
     * "01" guest, "02" normal, "03" channel user.
     */
    @SerializedName("usertype")
    private String userType;

    @SerializedName("image")
    private String image;

    @SerializedName("passportid")
    private String passportid;

    @SerializedName("fbid")
    private String facebookId;

    @SerializedName("fbname")
    private String facebookName;

    @SerializedName("ggname")
    private String googleName;

    @SerializedName("wxname")
    private String wechatName;

    @SerializedName("qqname")
    private String qqName;

    @SerializedName("hwname")
    private String huaWeiName;

    @SerializedName("insname")
    private String instagramName;

    @SerializedName("passportcreated")
    private boolean passportcreated;

    @SerializedName("projectexisted")
    private boolean projectExisted;

    @SerializedName("validflag")
    private boolean validflag;

    @SerializedName("lastlogintime")
    private long lastLoginTime;

    @SerializedName("canautologin")
    private boolean canAutoLogin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

    public String getPassportid() {
        return passportid;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getQqName() {
        return qqName;
    }

    public String getHuaWeiName() {
        return huaWeiName;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public boolean isPassportcreated() {
        return passportcreated;
    }

    public boolean isProjectExisted() {
        return projectExisted;
    }

    public boolean isValidflag() {
        return validflag;
    }

    public boolean isGuest() {
        return Constants.USER_TYPE_GUEST.equals(userType);
    }

    public boolean isNormalUser() {
        return Constants.USER_TYPE_NORMAL.equals(userType);
    }

    /**
     * True when the account is linked to at least one sign-in channel (email or a third party).
     */
    public boolean hasBoundToChannel() {
        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(facebookName) || !TextUtils.isEmpty(googleName)
                || !TextUtils.isEmpty(wechatName) || !TextUtils.isEmpty(qqName)
                || !TextUtils.isEmpty(huaWeiName) || !TextUtils.isEmpty(instagramName);
    }

    @Override
    public AccountInfo clone() {
        try {
            return (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Parse {@link AccountInfo}; null on failure or empty input.
     */
    public static AccountInfo parseAccountInfo(String accountJson) {
        try {
            return new Gson().fromJson(accountJson, AccountInfo.class);
        } catch (Exception e) {
            try {
                if (!TextUtils.isEmpty(accountJson)) {
                    Map<String, String> data = new HashMap<>();
                    data.put("where", "AccountInfo|parseAccountInfo");
                    data.put("what", "length=" + accountJson.length());
                    data.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("accountParse", data);
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    public static String parseAccountInfoToJsonStr(AccountInfo accountInfo) {
        return new Gson().toJson(accountInfo);
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "userId='" + userId + '\'' +
                ", userType='" + userType + '\'' +
                ", name='" + name + '\'' +
                ", passportid='" + passportid + '\'' +
                '}';
    }
}

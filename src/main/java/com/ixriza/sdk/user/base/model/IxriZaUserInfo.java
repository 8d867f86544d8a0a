/*
 * A user profile built from an AccountInfo. parse copies the type, id and name, adds the SD id and
 * an auth id from IxriZaIdentifier, and turns missing Facebook fields into empty strings. It never
 * returns null: a null account, or any exception while copying, yields a blank instance whose
 * fields are null except facebookUserid.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

public class IxriZaUserInfo {
    /**
     * User type codes as strings; setUserType stores whatever AccountInfo reports and does not
     * check it against these codes.
     */
    public static final String USER_TYPE_GUEST = "01";
    public static final String USER_TYPE_NORMAL = "02";
    public static final String USER_TYPE_CHANNEL = "03";
    private String userType;
    private String userId;
    private String userName;
    private String originalId;
    private String authId;
    /**
     * Defaults to an empty string, so even a blank instance reports an empty Facebook id rather
     * than null; facebookUsername has no default and stays null.
     */
    private String facebookUserid = "";
    private String facebookUsername;

    public IxriZaUserInfo(){
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getFacebookUserid() {
        return facebookUserid;
    }

    public void setFacebookUserid(String facebookUserid) {
        this.facebookUserid = facebookUserid;
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public void setFacebookUsername(String facebookUsername) {
        this.facebookUsername = facebookUsername;
    }

    public static IxriZaUserInfo parse(AccountInfo accountInfo) {
        if(accountInfo == null){
            return new IxriZaUserInfo();
        }
        try {
            IxriZaUserInfo userInfo = new IxriZaUserInfo();
            userInfo.setUserType(accountInfo.getUserType());
            userInfo.setUserId(accountInfo.getUserId());
            userInfo.setUserName(accountInfo.getName());
            userInfo.setOriginalId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync());
            // The account's session id is preferred as the auth id, and the identifier's auth id
            // fills in only when the session id is null or empty. For example, a session id of ""
            // uses getAuthIdSync(), while a session id of "abc" gives an authId of "abc".
            if(TextUtils.isEmpty(accountInfo.getSessionId())){
                userInfo.setAuthId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAuthIdSync());
            }else {
                userInfo.setAuthId(accountInfo.getSessionId());
            }
            // A null Facebook id or name becomes "", so callers get empty strings, not null,
            // whenever an account was given.
            userInfo.setFacebookUserid(accountInfo.getFacebookId() == null ? "" : accountInfo.getFacebookId());
            userInfo.setFacebookUsername(accountInfo.getFacebookName() != null ? accountInfo.getFacebookName() : "");
            return userInfo;
        }catch (Exception e){
            IxriZaLogger.logError(e);
            return new IxriZaUserInfo();
        }
    }

    @Override
    public String toString() {
        return "IxriZaUserInfo{" +
                "userType='" + userType + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", originalId='" + originalId + '\'' +
                ", authId='" + authId + '\'' +
                ", facebookUserid='" + facebookUserid + '\'' +
                ", facebookUsername='" + facebookUsername + '\'' +
                '}';
    }

}

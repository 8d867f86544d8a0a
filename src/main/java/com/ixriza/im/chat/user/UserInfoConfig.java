/*
 * Caches the current user's UserInfo fetched from ChatManager and fills its gameExtra by parsing
 * the extra JSON with Gson. getUserInfo fetches again when the cache is marked stale or holds null
 * or a NullUserInfo. A direct call to updateUserInfo marks the cache stale.
 */
package com.ixriza.im.chat.user;

import com.google.gson.Gson;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;

public class UserInfoConfig {

    private boolean isUserRefresh;
    private UserInfo mUserInfo;

    private UserInfoConfig(){
        // Starting as true makes the first getUserInfo call fetch.
        isUserRefresh = true;
    }

    private static final class SingletonHolder {
        private static final UserInfoConfig INSTANCE = new UserInfoConfig();
    }

    public static UserInfoConfig getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public UserInfo updateUserInfo(){
        String userId = ChatManager.Instance().getUserId();
        UserInfo userInfo = ChatManager.Instance().getUserInfo(userId, true);
        // Marks the cache stale, so the next getUserInfo fetches again even though this result was
        // not stored.
        isUserRefresh = true;
        return userInfo;
    }

    public UserInfo getUserInfo(){
        if (isUserRefresh || mUserInfo == null || mUserInfo instanceof NullUserInfo){
            mUserInfo = updateUserInfo();
            // Any parse error, or a null fetch result, is caught and printed. The flag is still
            // cleared, and a null cache is fetched again on the next call.
            try {
                mUserInfo.gameExtra = new Gson().fromJson(mUserInfo.extra, GameExtra.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            isUserRefresh = false;
        }
        return mUserInfo;
    }

}

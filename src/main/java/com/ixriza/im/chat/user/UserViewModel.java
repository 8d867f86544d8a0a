/*
 * Passes the ChatManager singleton's user lookups through to the screens and listens for its info
 * updates from the moment it is constructed. Direct lookups read with refresh false.
 * getOneUserInfoAsync asks for the current user with refresh true and drops the returned value.
 * Changed profiles reach observers only through the update callback, which for type 0 wraps the
 * user in a one-element list and sets it on userInfoLiveData. The group, ban and share callbacks
 * are accepted and do nothing.
 */
package com.ixriza.im.chat.user;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnReceiveInfoUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Users' profiles for the screens; userInfoLiveData gets the profiles the server updates. */
public class UserViewModel extends ViewModel implements AppScopeViewModel, OnReceiveInfoUpdateListener {

    private final MutableLiveData<List<UserInfo>> userInfoLiveData = new MutableLiveData<>();

    public UserViewModel() {
        ChatManager.Instance().addOnReceiveInfoUpdateListenerListener(this);
    }

    public MutableLiveData<List<UserInfo>> userInfoLiveData() {
        return userInfoLiveData;
    }

    public List<UserInfo> getUserInfos(List<String> userIds) {
        List<UserInfo> users = new ArrayList<>();
        if (userIds != null) {
            for (String uid : userIds) {
                // Keeps the input order and length: each id gets one slot holding whatever
                // getUserInfo returns for it.
                users.add(ChatManager.Instance().getUserInfo(uid, false));
            }
        }
        return users;
    }

    /** Refreshes this user's own profile from the server. */
    public void getOneUserInfoAsync() {
        String uid = getUserId();
        // A null or empty id skips the request entirely.
        if (uid != null && !uid.isEmpty()) {
            ChatManager.Instance().getUserInfo(uid, true);
        }
    }

    public String getUserId() {
        return ChatManager.Instance().getUserId();
    }

    public UserInfo getUserInfo(String userId, boolean refresh) {
        return ChatManager.Instance().getUserInfo(userId, refresh);
    }

    public String getUserDisplayName(UserInfo userInfo) {
        return ChatManager.Instance().getUserDisplayName(userInfo);
    }

    @Override
    public void onReceiveInfoUpdate(int type, String uuid) {
        // Only type 0 updates reach the LiveData; every other type is ignored.
        if (type == 0) {
            // LiveData.setValue throws when called off the main thread, so this callback must
            // arrive there. Each update holds one user, so observers see updates one at a time.
            userInfoLiveData.setValue(Collections.singletonList(ChatManager.Instance().getUserInfo(uuid, false)));
        }
    }

    @Override
    public void onReceiveJoinGroup(String groupId) {
    }

    @Override
    public void onReceiveQuitGroup(String groupId) {
    }

    @Override
    public void onReceivePullGroupMember(String groupId) {
    }

    @Override
    public void onBannedStatus(String status) {
    }

    @Override
    public void onShareMessageSendFailure(int code, String target, int conversationType) {
    }
}

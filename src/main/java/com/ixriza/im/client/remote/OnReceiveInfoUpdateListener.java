/*
 * Each server event has its own method and carries only an id, a tag or codes, so any details
 * beyond those have to be looked up by the listener.
 */
package com.ixriza.im.client.remote;

/**
 * Server events: info updates (type 0 the current user, 1 a group), group membership, bans and
 * share-send failures.
 */
public interface OnReceiveInfoUpdateListener {
    void onReceiveInfoUpdate(int type, String uuid);

    void onReceiveJoinGroup(String groupId);

    void onReceiveQuitGroup(String groupId);

    void onReceivePullGroupMember(String groupId);

    void onBannedStatus(String bannedTag);

    void onShareMessageSendFailure(int errorCode, String targetId, int conversationType);
}

/*
 * Keeps the in-memory conversation list in step with group membership, reacting to server-pushed
 * user and group events that ChatManager delivers to this singleton listener. Join, quit and
 * group-list results are handled on ChatManager's work handler by scanning
 * ConversationListRepoFactory's list for a matching target. Ban status and share-failure toasts
 * run on the main handler. getRequestGroupList fetches the user's groups, posts a
 * GroupListUpdateEvent, then reconciles the list: matching group conversations are refreshed,
 * missing ones inserted and stale ones removed.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.chat.event.GroupListUpdateEvent;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback2;
import com.ixriza.im.client.remote.OnReceiveInfoUpdateListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TopicManager implements OnReceiveInfoUpdateListener {

    private static final Singleton<TopicManager> ITopicManagerSingleton = new Singleton<TopicManager>() {
        @Override
        protected TopicManager create() {
            return new TopicManager();
        }
    };

    /**
     * Registers this instance with ChatManager so that its OnReceiveInfoUpdateListener callbacks
     * are invoked.
     */
    public void setAddChatManagerListener() {
        ChatManager.Instance().addOnReceiveInfoUpdateListenerListener(this);
    }

    public static TopicManager getInstance() {
        return ITopicManagerSingleton.get();
    }

    private TopicManager() {

    }

    private AtomicBoolean isLanChannel = new AtomicBoolean(false);

    @Override
    public void onReceiveInfoUpdate(int type, String uuid) {
        Log.e("OneMTIM", "变更信息的topic：type=" + type + "|target=" + uuid);
        if (0 == type) {
            UserInfoConfig.getInstance().updateUserInfo();
        } else if (1 == type && !TextUtils.isEmpty(uuid)) {
            ChatManager.Instance().getGroupInfo(uuid, true);
        }
    }

    @Override
    public void onReceiveJoinGroup(final String groupid) {
        Log.e("OneMTIM", "onReceiveJoinGroup:groupid="+groupid);
        if (TextUtils.isEmpty(groupid)) return;
        // Posting to the work handler orders this scan and insert with the other list changes
        // posted there. An existing conversation with that target, of any type, stops the insert,
        // so a repeated join event adds nothing.
        ChatManager.Instance().getWorkHandler().post(() -> {
            ConversationInfo conversationInfo = null;
            for (ConversationInfo it : ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem()) {
                String target = "";
                if (it.conversation != null) target = it.conversation.target;
                if (!TextUtils.isEmpty(target) && TextUtils.equals(target, groupid)) {
                    conversationInfo = it;
                    break;
                }
            }
            if (conversationInfo != null) return;
            insertNewConversation(groupid);
        });
    }

    @Override
    public void onReceiveQuitGroup(final String groupid) {
        Log.e("OneMTIM", "onReceiverQutiGroup:groupid=" + groupid);
        if (TextUtils.isEmpty(groupid)) return;
        hanldeRemoveGroupid(groupid);
    }

    @Override
    public void onReceivePullGroupMember(String groupId) {
        Log.e("OneMTIM", "onReceivePullGroupMember:" + groupId);
        if (TextUtils.isEmpty(groupId)) return;
        // Passes the member list returned by getGroupMembers(groupId, false) to
        // onGroupMembersUpdate. It then refetches the current user's info within that group.
        ChatManager.Instance().onGroupMembersUpdate(groupId, ChatManager.Instance().getGroupMembers(groupId, false));
        ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), groupId, true);
    }

    @Override
    public void onBannedStatus(String bannedtag) {
        Log.e("OneMTIM", "onBannedStatus:" + bannedtag);
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                // A null or empty tag means status 0, and "1" gives setForbid(1). A non-numeric
                // tag throws NumberFormatException, which is caught, leaving the forbid state
                // unchanged.
                Integer status = 0;
                if (!TextUtils.isEmpty(bannedtag)) {
                    status = Integer.valueOf(bannedtag);
                }
                ForbidInstance.getInstance().setForbid(status);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });


    }

    @Override
    public void onShareMessageSendFailure(final int errorcode, final String targetId, final int type) {

        Log.e("OneMTIM", "onShareMessageSendFailure:errorcode=" + errorcode + "&targetId=" + targetId + "&type=" + type);
        // Each error code maps to a fixed reaction. Codes 9, 103 and 107 also clear unread state
        // and remove the conversation rebuilt from type, targetId and the current line. Code 101
        // sets forbid to 1, while 102, 105 and unlisted codes do nothing.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                if (errorcode == 100) {
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_server_busy));
                } else if (errorcode == 102) {

                } else if (errorcode == 246) {
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_black_self_tooltip));
                } else if (errorcode == 9) {
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_not_in_group_info));
                    Conversation.ConversationType conversationType = Conversation.ConversationType.type(type);
                    Conversation conversation = new Conversation(conversationType, targetId, Config.getLine());
                    ChatManager.Instance().clearUnreadStatus(conversation);
                    ChatManager.Instance().removeConversation(conversation, true);
                } else if (errorcode == 103 || errorcode == 107) {
                    String title = "";
                    GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(targetId, false);

                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
                        title = groupInfo.name;
                    }
                    // The "${1}" placeholder becomes the group's name, or "" when the group info
                    // is absent or unnamed.
                    String toast = UIUtils.getString(R.string.sdk_im_not_group_exit_info).replace("${1}", title);
                    ToastUtil.showToastShort(ChatManager.getgContext(), toast);
                    Conversation.ConversationType conversationType = Conversation.ConversationType.type(type);
                    Conversation conversation = new Conversation(conversationType, targetId, Config.getLine());
                    ChatManager.Instance().clearUnreadStatus(conversation);
                    ChatManager.Instance().removeConversation(conversation, true);
                } else if (errorcode == 101) {
                    UIUtils.postTaskSafely(() -> {
                        ForbidInstance.getInstance().setForbid(1);
                    });
                } else if (errorcode == 105) {

                } else if (errorcode == 106) {
                    String toast = UIUtils.getString(R.string.sdk_im_low_level_info);
                    ToastUtil.showToastShort(ChatManager.getgContext(), toast);
                } else if (errorcode == 104) {

                    String toast = UIUtils.getString(R.string.sdk_im_low_level_info);
                    ToastUtil.showToastShort(ChatManager.getgContext(), toast);
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }


        });

    }

    /**
     * Unlike the join check, this one matches only group conversations. It clears the
     * conversation's stored preferences, then its unread state without notifying, then removes it.
     * If nothing matches, nothing happens.
     */
    public void hanldeRemoveGroupid(final String groupid) {
        ChatManager.Instance().getWorkHandler().post(() -> {
            ConversationInfo conversationInfo = null;
            try {
                for (ConversationInfo it : ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem()) {
                    String target = "";
                    if (it.conversation != null) target = it.conversation.target;
                    if (!TextUtils.isEmpty(target) && TextUtils.equals(target, groupid) && it.conversation.isGroup()) {
                        conversationInfo = it;
                        break;
                    }
                }
                if (conversationInfo == null) return;
                Conversation conversation = conversationInfo.conversation;
                SharedPrefRepository.clearConversation(conversation);
                ChatManager.Instance().clearUnreadStatusNoNotify(conversation, true);
                ChatManager.Instance().removeConversation(conversation, true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }

    /**
     * On failure the list is left untouched and only a log line is written. A null result is
     * reconciled as an empty id list, which removes every group conversation.
     */
    public void getRequestGroupList() {
        GeneralCallback2 generalCallback2 = new GeneralCallback2() {
            @Override
            public void onSuccess(List<GroupInfo> result) {
                List<String> allgrouids = new ArrayList<>();
                IMLogUtil.xlogD("OneMTIM_groups:result=" + result);
                if (result != null) {
                    notifyGroupInfoUpdate(result);
                    for (GroupInfo groupInfo : result) {
                        allgrouids.add(groupInfo.target);
                    }
                }
                handleGroupList(allgrouids);

            }

            @Override
            public void onFail(int errorCode) {
                IMLogUtil.xlogD("OneMTIM_groups: faile " + errorCode);
            }
        };
        ChatManager.Instance().getRequestGroupList(generalCallback2);
    }

    private void notifyGroupInfoUpdate(List<GroupInfo> groups) {
        GroupListUpdateEvent event = new GroupListUpdateEvent(groups);
        EventBus.getDefault().post(event);
    }

    /**
     * Reconciles the conversation list against the server's group ids. For example, if the list
     * holds groups A and B and the server returns B and C, then B is refetched, C inserted and A
     * removed.
     */
    private void handleGroupList(final List<String> groudids) {
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                List<ConversationInfo> serviceconversations = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
                for (String it : groudids) {
                    IMLogUtil.xlogD("handleGroupList:" + it);
                }
                List<ConversationInfo> torremoves = new ArrayList<>();
                List<ConversationInfo> toupdates = new ArrayList<>();
                // Known groups are updated, unknown ones removed; what is left in groudids gets added
                if (serviceconversations != null && serviceconversations.size() > 0) {
                    for (ConversationInfo it : serviceconversations) {
                        String target = "";
                        if (it.conversation != null) target = it.conversation.target;
                        if (it.conversation != null && it.conversation.isGroup() && !TextUtils.isEmpty(target)) {
                            if (groudids.contains(target)) {
                                // Taking the id out as it matches leaves groudids holding only ids
                                // with no conversation, which feed the insert loop below. A second
                                // conversation with the same target then finds no id and is queued
                                // for removal.
                                groudids.remove(target);
                                toupdates.add(it);
                                continue;
                            }
                            torremoves.add(it);
                        }
                    }

                }
                for (String it : groudids) {
                    IMLogUtil.xlogD("handleGroupList toAdd:" + it);
                }

                for (ConversationInfo it : torremoves) {
                    IMLogUtil.xlogD("handleGroupList toRemove:" + it.conversation.target);
                }
                for (ConversationInfo it : toupdates) {
                    IMLogUtil.xlogD("OneMTIM updateConversation " + it.conversation.target);
                    // Refetches the group info of each group that is still present.
                    ChatManager.Instance().getGroupInfo(it.conversation.target, true);
                }
                for (String it : groudids) {
                    IMLogUtil.xlogD("OneMTIM insertNewConversation " + it);
                    insertNewConversation(it);
                }
                for (ConversationInfo it : torremoves) {
                    if (it.conversation != null) {
                        ChatManager.Instance().clearUnreadStatusNoNotify(it.conversation, true);
                        IMLogUtil.xlogD("OneMTIM removeConversation " + it.conversation.target);
                        ChatManager.Instance().removeConversation(it.conversation, true);
                        // The last-conversation record is cleared once for each removed group
                        // conversation.
                        SharedPrefRepository.clearLastConversation();
                    }
                }
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        });


    }


    /**
     * Inserts a group conversation stamped with the current time, fetches its info, pins it to the
     * top and notifies the add listeners. Config.getLine() supplies the line for both the insert
     * and the Conversation object.
     */
    private void insertNewConversation(String groupid) {
        int cType = Conversation.ConversationType.Group.getValue();
        int line = Config.getLine();
        long now = System.currentTimeMillis();
        ChatManager.Instance().insertConversationToConverationList(cType, groupid, line, now);
        Conversation conversation = new Conversation(Conversation.ConversationType.Group, groupid, line);
        ChatManager.Instance().getGroupInfo(groupid, true);
        ChatManager.Instance().setConversationTop(conversation, true);
        ChatManager.Instance().notifyAddConversationListener(conversation);
    }


}

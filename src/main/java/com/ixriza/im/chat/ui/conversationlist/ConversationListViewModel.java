/*
 * Keeps the drawer's conversation list and its LiveData outputs in step with the in-memory list
 * held by the repository. The constructor registers for received messages, added conversations,
 * send events and connection changes, and onCleared removes them. Each change updates the
 * repository (clearing unread messages, re-reading an entry, or selecting one) and then postList
 * publishes a sorted copy and postUnread the unread total without the open conversation. Values
 * are posted rather than set, because much of the work runs on ChatManager's work handler or on
 * listener threads. Selecting a conversation also saves it through SharedPrefRepository.
 */
package com.ixriza.im.chat.ui.conversationlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.repository.ConversationListRepository;
import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnAddConversationListener;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.client.remote.OnSendMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drawer's conversation list: read from the repository, kept in step with received and sent
 * messages and added conversations, with the connection status, the unread count of the other
 * conversations, and which conversation is open (remembered as the last conversation).
 */
public class ConversationListViewModel extends ViewModel implements OnReceiveMessageListener,
        OnAddConversationListener, OnSendMessageListener, OnConnectionStatusChangeListener {

    /**
     * Receives a value only when the connection status is 1; see onConnectionStatusChange.
     */
    private final MutableLiveData<Integer> conversationListInitLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> connectionStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<ConversationInfo>> conversationInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<UnreadCount> unreadCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<UserInfo>> userInfoLiveData = new MutableLiveData<>();
    /**
     * The in-memory list read by getConversationListFromMem is the one the receive dispatcher and
     * the methods below change.
     */
    private final ConversationListRepository repository = ConversationListRepoFactory.INSTANCE.get();

    public ConversationListViewModel() {
        // Registration happens here and removal in onCleared; without the removal, a cleared view
        // model would stay registered and keep posting values.
        ConversationHandlerDispatcher.INSTANCE.addOnReceiveMessageListener(this);
        ChatManager.Instance().addAddConversationListener(this);
        ChatManager.Instance().addSendMessageListener(this);
        ChatManager.Instance().addConnectionChangeListener(this);
    }

    @Override
    protected void onCleared() {
        ConversationHandlerDispatcher.INSTANCE.removeOnReceiveMessageListener(this);
        ChatManager.Instance().removeAddConversationListener(this);
        ChatManager.Instance().removeSendMessageListener(this);
        ChatManager.Instance().removeConnectionChangeListener(this);
    }

    /**
     * These return the mutable LiveData itself, so a caller can post to them too.
     */
    public MutableLiveData<Integer> conversationListInitLiveData() {
        return conversationListInitLiveData;
    }

    public MutableLiveData<Integer> connectionStatusLiveData() {
        return connectionStatusLiveData;
    }

    public MutableLiveData<List<ConversationInfo>> conversationInfoLiveData() {
        return conversationInfoLiveData;
    }

    public MutableLiveData<UnreadCount> unreadCountLiveData() {
        return unreadCountLiveData;
    }

    public MutableLiveData<List<UserInfo>> userInfoLiveData() {
        return userInfoLiveData;
    }

    /** The kept conversations, read off the main thread, in list order. */
    public LiveData<List<ConversationInfo>> getConversationListAsync(List<Conversation.ConversationType> types, List<Integer> lines) {
        // Each call makes a new LiveData that receives a single value once the work handler has
        // read the database.
        MutableLiveData<List<ConversationInfo>> data = new MutableLiveData<>();
        ChatManager.Instance().getWorkHandler().post(() -> {
            List<ConversationInfo> list = sorted(repository.getConversationListFromDB());
            data.postValue(list);
            // The unread total is posted after the list, from the same work-handler task.
            postUnread();
        });
        return data;
    }

    public GroupInfo getGroupInfo(ConversationInfo info, boolean refresh) {
        return repository.getGroupInfo(info.conversation.target, refresh);
    }

    /** Group conversations are the game's system groups, always pinned. */
    public boolean isSystemGroup(ConversationInfo info) {
        return info != null && info.conversation != null && info.conversation.isGroup();
    }

    public void setConversationTop(ConversationInfo info, boolean top) {
        // The conversation is passed both as the entry and as its Conversation key.
        repository.setConversationTop(info, info.conversation, top);
    }

    public void notifyConversationSelected(ConversationInfo info) {
        repository.selectConversation(info);
    }

    /** The conversation is opened: its unread messages are read. */
    public void setupConversation(ConversationInfo info) {
        if (info == null) {
            return;
        }
        repository.clearUnReadStatus(info, info.conversation);
        // Posted again so the badge total drops at once after the unread messages are cleared.
        postUnread();
    }

    /** Re-reads a conversation's entry (last message, unread) from the store. */
    public void updateConversationInfo(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        ChatManager.Instance().getWorkHandler().post(() -> {
            // The entry is fetched fresh from ChatManager and set up in the repository before the
            // list is republished.
            repository.setupConversation(ChatManager.Instance().getConversation(conversation));
            postList();
        });
    }

    /** Marks the open conversation and remembers it as the one to reopen. */
    public void setConversationInfoSelect(ConversationInfo info) {
        if (info == null) {
            return;
        }
        repository.selectConversation(info);
        Conversation c = info.conversation;
        // Stays "" for single chats and for groups with no cached groupTextVoiceLevelExtra.
        String bizType = "";
        if (c.isGroup()) {
            GroupInfo group = repository.getGroupInfo(c.target, false);
            if (group != null && group.groupTextVoiceLevelExtra != null) {
                bizType = group.groupTextVoiceLevelExtra.bizType;
            }
        }
        // Saves the type value, target and bizType so this conversation can be reopened later.
        SharedPrefRepository.saveCurrentConversation(c.type.getValue(), c.target, bizType);
        postUnread();
    }

    public void postConversationInfo(ConversationInfo info) {
        repository.setupConversation(info);
        postList();
    }

    public ConversationInfo insertConversationToConversationList(int type, String target, int line, long timestamp) {
        // A null or empty target returns null without touching the repository or posting anything.
        if (target == null || target.isEmpty()) {
            return null;
        }
        ConversationInfo info = repository.insertConversation(type, target, line, timestamp);
        postList();
        return info;
    }

    private List<ConversationInfo> sorted(List<ConversationInfo> list) {
        // Sorts a copy, so the repository's list keeps its order. Reversing after the comparator
        // sort turns its order around: if the comparator puts a before b, the result has b before
        // a.
        List<ConversationInfo> copy = new ArrayList<>(list);
        copy.sort(DefaultConversationListRepository.ConversationComparator.INSTANCE);
        Collections.reverse(copy);
        return copy;
    }

    private void postList() {
        // Built from memory, not the database, so it reflects changes made since the last load.
        conversationInfoLiveData.postValue(sorted(repository.getConversationListFromMem()));
        postUnread();
    }

    /** Unread messages of the conversations not open. */
    private void postUnread() {
        // If several entries are marked selected, the last one found is excluded.
        ConversationInfo selected = null;
        for (ConversationInfo info : repository.getConversationListFromMem()) {
            if (info.isSelected) {
                selected = info;
            }
        }
        // With no open conversation, every conversation counts toward the total.
        unreadCountLiveData.postValue(selected == null ? repository.getTotalUnreadCount() : repository.getTotalUnreadCountExclude(selected));
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        // The dispatcher has put the conversations into the repository already; the open one is
        // read at once.
        for (ConversationInfo info : repository.getConversationListFromMem()) {
            // New messages in the open conversation are marked read as they arrive, so it never
            // builds up a badge.
            if (info.isSelected && info.unreadCount.unread > 0) {
                repository.clearUnReadStatus(info, info.conversation);
            }
        }
        postList();
    }

    @Override
    public void onAddConversation(Conversation conversation) {
        postList();
    }

    @Override
    public void onSendSuccess(Message message) {
        // Both success and prepare re-read the conversation's entry so its last message updates;
        // failure, progress and upload change nothing here.
        updateConversationInfo(message.conversation);
    }

    @Override
    public void onSendFail(Message message, int errorCode) {
    }

    @Override
    public void onSendPrepare(Message message, long savedTime) {
        updateConversationInfo(message.conversation);
    }

    @Override
    public void onProgress(Message message, long uploaded, long total) {
    }

    @Override
    public void onMediaUpload(Message message, String remoteUrl) {
    }

    @Override
    public void onConnectionStatusChange(int status) {
        // Every status is forwarded; only 1 also signals that the list can be loaded.
        connectionStatusLiveData.postValue(status);
        if (status == 1) {
            conversationListInitLiveData.postValue(status);
        }
    }
}

/*
 * Connects one chat screen to the IM client. It subscribes to received, sent, recalled, updated
 * and cleared messages, to auto-play notices and to group info changes, and unsubscribes when
 * cleared. Each incoming event is checked against the current conversation, wrapped in a
 * UiMessage, filled in by updateExtra and posted to the UI thread through LiveData that the screen
 * creates on demand; an event whose LiveData was never requested is dropped. History pages load on
 * a worker handler, local store first and remote server second, and group pages also fetch
 * remotely when message uids stop being consecutive. init or setConversation must run first, since
 * nearly every method reads the conversation field.
 */
package com.ixriza.im.chat.ui.conversation;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.DebugUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.audio.AutoPlayManager;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.MediaMessageContent;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.ModifyMyInfoEntry;
import com.ixriza.im.client.model.ModifyMyInfoType;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GetRemoteMessageCallback;
import com.ixriza.im.client.remote.OnClearMessageListener;
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener;
import com.ixriza.im.client.remote.OnMessageUpdateListener;
import com.ixriza.im.client.remote.OnRecallMessageListener;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.client.remote.OnSendMessageListener;
import com.ixriza.im.client.remote.SendMessageCallback;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance follows one conversation at a time. setConversation can replace it, and isSwitching
 * mutes incoming batches while that happens.
 */
public class ConversationViewModel extends ViewModel implements OnReceiveMessageListener, OnSendMessageListener,
        OnRecallMessageListener, OnMessageUpdateListener, OnClearMessageListener, AutoPlayManager.IAutoPlayNotifyUiUpdate,
        OnGroupInfoUpdateListener {
    /**
     * Single-message channel fed by onSendPrepare and onMessageUpdate through postNewMessage.
     */
    private MutableLiveData<UiMessage> messageLiveData;
    /**
     * Gets a null value when one received group batch for this conversation holds 20 or more
     * messages.
     */
    private MutableLiveData<UiMessage> groupMessageFalutLiveData;
    /**
     * Batch channel for received messages. onReceiveMessage returns early while this is still
     * null, so the screen must call messagesLiveData() before it can see any incoming message.
     */
    private MutableLiveData<List<UiMessage>> messagesLiveData;
    /**
     * Channel for changes to messages already shown: send results, recalls, upload progress and
     * auto-play state.
     */
    private MutableLiveData<UiMessage> messageUpdateLiveData;
    /**
     * Written with setValue, so deleteMessage must be called on the main thread.
     */
    private MutableLiveData<UiMessage> messageRemovedLiveData;
    /**
     * Gets a new Object on each clear, so every clear is a distinct value.
     */
    private MutableLiveData<Object> clearMessageLiveData;

    private MutableLiveData<List<GroupInfo>> groupInfoUpdateLiveData;  //群信息更新LiveData

    /**
     * Null until init or setConversation runs. Most methods use it without a null check.
     */
    private Conversation conversation;
    /**
     * When non-empty it becomes the only entry of toUsers on each outgoing message built here, and
     * it is passed to local history queries.
     */
    private String channelPrivateChatUser;
    /**
     * Refreshed only for single conversations. For any other type it keeps whatever value it held
     * before. Its updateDt decides whether a received profile is newer.
     */
    private UserInfo mTargetInfo;
    /**
     * Set only by init. setConversation leaves it alone.
     */
    private boolean isInit;
    /**
     * Read twice in onReceiveMessage: once before the batch is scanned and once before it is
     * posted.
     */
    boolean isSwitching=false;//是否在切换会话的过程中

    /**
     * Each listener added here is removed in onCleared, because the singletons would otherwise
     * keep calling this instance after its screen is gone.
     */
    public ConversationViewModel() {
        super();
        ConversationHandlerDispatcher.INSTANCE.addOnReceiveMessageListener(this);
        ChatManager.Instance().addRecallMessageListener(this);
        ChatManager.Instance().addSendMessageListener(this);
        ChatManager.Instance().addOnMessageUpdateListener(this);
        ChatManager.Instance().addClearMessageListener(this);
        AutoPlayManager.getInstance().addNotifyListener(this);  //借助 ConversationViewModel ,进行自动播放观察者 AutoPlayManager 与 ViewModel 的绑定
        ChatManager.Instance().addGroupInfoUpdateListener(this);//群跟单 监听群信息发生改变,实现实时刷新

    }

    /**
     * The conversation field must be assigned before isSystemGroup() runs, because that method
     * reads the field rather than the argument. isInit is set last so that callers only see true
     * once every other field is ready.
     */
    public void init(Conversation conversation, String channelPrivateChatUser) {
        this.conversation = conversation;
        getTargetUserInfo(conversation);
        this.channelPrivateChatUser = channelPrivateChatUser;


        this.isSystemGroup = isSystemGroup();
        this.isInit = true;
    }

    /**
     * 判断@是否初始化，准备完毕，可提供调用
     * @return
     */
    public boolean isInit() {
        return this.isInit;
    }
    /**
     * Leaves mTargetInfo unchanged unless the conversation is single.
     */
    public void getTargetUserInfo(Conversation conversation) {
        if (conversation.type == Conversation.ConversationType.Single) {
            mTargetInfo = ChatManager.Instance()
                    .getUserInfo(conversation.target, false);
        }

    }
    /**
     * True for every Group-type conversation, compared by enum value. Throws if no conversation
     * has been set.
     */
    public boolean isSystemGroup() {
        return conversation.type.getValue() == Conversation.ConversationType.Group.getValue();
    }
    /**
     * Queries by the argument, not by the current conversation field.
     */
    public ConversationInfo getConversationInfo(final Conversation conversation) {
        return ChatManager.Instance().getConversation(conversation);
    }
    /**
     * Does the same work as init, except that it does not touch isInit.
     */
    public void setConversation(Conversation conversation, String channelPrivateChatUser){
        this.conversation = conversation;
        this.channelPrivateChatUser = channelPrivateChatUser;
        this.isSystemGroup = isSystemGroup();
        getTargetUserInfo(conversation);
    }
    /**
     * Cached result of isSystemGroup(), refreshed by init and setConversation.
     */
    private boolean isSystemGroup=false;
    public boolean getSystemGroup(){
        return this.isSystemGroup;
    }
    public Conversation getConversation() {
        return conversation;
    }
    public String getChannelPrivateChatUser() {
        return channelPrivateChatUser;
    }

    /**
     * Mirrors the registrations made in the constructor.
     */
    @Override
    protected void onCleared() {
        ConversationHandlerDispatcher.INSTANCE.removeOnReceiveMessageListener(this);
        ChatManager.Instance().removeRecallMessageListener(this);
        ChatManager.Instance().removeSendMessageListener(this);
        ChatManager.Instance().removeOnMessageUpdateListener(this);
        ChatManager.Instance().removeClearMessageListener(this);
        ChatManager.Instance().removeOnMessageUpdateListener(this);
        AutoPlayManager.getInstance().removerNotifyListener(this);
        ChatManager.Instance().removeGroupInfoUpdateListener(this);
    }

    /**
     * 收到新消息时，把属于当前会话的消息添加到界面
     *
     * @param messages messages
     * @param hasMore  ignore
     */
    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        Log.e("OneMTIM", "conversationViewModel:onReceiveMessage " + Thread.currentThread().getName());
        // Returns early so that no scanning or auto-play queueing happens mid-switch.
        if (isSwitching) {
            //切换会话过程中，不需要再处理消息
            return;
        }

        // A null messagesLiveData means the screen never asked for batches, so there is nothing to
        // deliver.
        if (messagesLiveData == null || messages == null || messages.size() <= 0) {
            return;
        }


        // Holds the last received-direction message of the batch; later matches overwrite earlier
        // ones. It stays null when the batch holds only sent messages.
        Message message = null;
        // 接受过程中
        List<UiMessage> newMessages = new ArrayList<>();
        // Becomes true if any message in the batch belongs to this conversation, even a sent one.
        // That alone triggers the unread clearing below.
        boolean isCurrentConversationReceive = false;
        for (Message msg : messages) {
            Log.e("OneMTIM", "onReceiveMessage:messageid=" + msg.messageId + "&messageUid=" + msg.messageUid+"&line="+msg.conversation.line);
            if (isMessageInCurrentConversation(msg)) {
                isCurrentConversationReceive = true;
                UiMessage uiMessage = new UiMessage(msg);
                updateExtra(uiMessage);
                newMessages.add(uiMessage);
                // Only incoming messages are queued for auto-play and feed the profile sync.
                if (uiMessage.message.direction == MessageDirection.Receive) {
                    message = msg;
                    // Auto-play needs both the user setting and sound content. Queued messages
                    // play in the order AutoPlayManager receives them.
                    if (UserSettingManager.getInstance().isAutoPlayAudio()) {
                        if (uiMessage.message.content instanceof SoundMessageContent) {
                            //自动播放，放入队列中处理
                            AutoPlayManager.getInstance().addPlay(uiMessage);
                        }
                    }
                }
            }
        }

        Log.e("OneMTIM", "当前会话" + conversation.target + "接收新消息的size=" + newMessages.size());

        // Example: 25 group messages for this conversation arrive together. The null value is
        // posted to groupMessageFalutLiveData, and the 25 messages are still posted afterwards
        // unless a switch has begun.
        if (conversation.type == Conversation.ConversationType.Group && newMessages.size() >= 20) {
            if (groupMessageFalutLiveData != null) {
                // Posted to the UI thread because LiveData.setValue must run on the main thread.
                UIUtils.postTaskSafely(() -> {
                    groupMessageFalutLiveData.setValue(null);
                });
                IMLogUtil.xlogD("groupMessageFalutLiveData"+DebugUtil.INSTANCE.stackTrace(this,3));
            }
        }
        // Second check catches a switch that started while the loop was running.
        if(isSwitching){
            //切换会话过程中，不需要再处理消息
            return;
        }

        postsNewMessage(newMessages);
        IMLogUtil.xlogD("postsNewMessage"+DebugUtil.INSTANCE.stackTrace(this,3));

        if (isCurrentConversationReceive) {
            // Gets null when only sent messages matched. In that case it just clears unread.
            handCurrentConversation(message);
            IMLogUtil.xlogD("handCurrentConversation"+DebugUtil.INSTANCE.stackTrace(this,3));
        }


    }

    /**
     * Relies on Conversation.equals. Messages from any other conversation are ignored by every
     * listener here.
     */
    private boolean isMessageInCurrentConversation(Message msg) {
        return msg.conversation.equals(conversation);
    }


    /**
     * Changes the Message in place. For messages sent by the current user, it fills sensContent
     * with the masked text and replaces the extras with the current user's own profile data. For
     * every message it then sets display names. All paths that build a UiMessage call it, apart
     * from onProgress and autoPlayNotifyUI.
     */
    final void updateExtra(UiMessage uiMessage) {
        Message message = uiMessage.message;
        if (message.direction == MessageDirection.Send
                && TextUtils.equals(message.sender, ChatManager.Instance()
                .getUserId())) {
            if (message.content instanceof TextMessageContent) {
                // Computed only when empty, so an earlier or caller-supplied value is kept.
                if (TextUtils.isEmpty(message.sensContent)) {
                    message.sensContent = SensitiveManager.getInstance()
                            .replaceSensitiveWord(((TextMessageContent) message.content)
                                    .getContent());
                }
            }
            if (message.conversation.type == Conversation.ConversationType.Single) {
                // contentName is saved here because messageExtra is replaced a few lines below; it
                // is restored onto the new extra afterwards.
                String contentName = "";
                if (message.messageExtra != null) {
                    contentName = message.messageExtra.contentName;
                }
                UserInfo myInfo = UserInfoConfig.getInstance().getUserInfo();
                if (myInfo != null) {
                    message.content.extra = myInfo.extra;
                    message.messageExtra = myInfo.gameExtra;
                    // 单聊增加本次登录临时切换vip的状态
                    if (message.messageExtra != null) {
                        message.messageExtra.contentName = contentName;
                        // Each flag becomes 1 when the matching setting is on for this login and 0
                        // when it is off.
                        message.messageExtra.switchVipNumber = UserSettingManager.getInstance().isVipNumber() ? 1 : 0;
                        message.messageExtra.switchVipChatThemeId = UserSettingManager.getInstance().isVipChat() ? 1 : 0;
                        message.messageExtra.switchVipAvatarThemeId = UserSettingManager.getInstance().isVipPortratiBox() ? 1 : 0;
                    }
                }
            } else if (message.conversation.type == Conversation.ConversationType.Group) {
                String contentName = "";
                if (message.messageExtra != null) {
                    contentName = message.messageExtra.contentName;
                }
                String myId = ChatManager.Instance().getUserId();
                // Looks up the user's profile in the scope of the group, passing the group target
                // as the second argument.
                UserInfo userInfo = ChatManager.Instance().getUserInfo(myId, message.conversation.target, false);
                if (userInfo != null) {
                    message.content.extra = userInfo.extra;
                    message.messageExtra = userInfo.gameExtra;
                    // 群聊增加本次登录临时切换vip的状态
                    if (message.messageExtra != null) {
                        message.messageExtra.contentName = contentName;
                        message.messageExtra.switchVipNumber = UserSettingManager.getInstance().isVipNumber() ? 1 : 0;
                        message.messageExtra.switchVipChatThemeId = UserSettingManager.getInstance().isVipChat() ? 1 : 0;
                        message.messageExtra.switchVipAvatarThemeId = UserSettingManager.getInstance().isVipPortratiBox() ? 1 : 0;
                    }
                }
            }
        }
        // Runs for both directions, so received messages also get their name resolved.
        setSenderName(uiMessage);
    }

    /**
     * Empty lists and a missing LiveData are dropped silently. The list is handed to the UI thread
     * as is.
     */
    private void postsNewMessage(List<UiMessage> list) {
        if (list == null
                || list.isEmpty() || messagesLiveData == null) {
            return;
        }
        UIUtils.postTaskSafely(() -> {
            messagesLiveData.setValue(list);
        });


    }

    /**
     * Runs on work handler 2. The profile sync comes before the unread clear.
     */
    private void handCurrentConversation(Message lastMsg) {
        ChatManager.Instance().getWorkHandler2().post(() -> {
            if (lastMsg != null) {
                updateUserInfoExtraWithUidTodb(lastMsg);
            }
            ChatManager.Instance().clearUnreadStatus(conversation);
        });
    }

    /**
     * For single chats, the name comes from the extra when one is present, then from the user
     * profile, and is otherwise empty. For groups it handles sent messages only: it replaces the
     * extra with the sender's extra and restamps the VIP flags, without setting uiMessage.name.
     */
    private void setSenderName(UiMessage uiMessage) {
        if (uiMessage.message.conversation.type == Conversation.ConversationType.Single) {
            String name = null;
            GameExtra gameExtra = uiMessage.message.messageExtra;
            if (gameExtra != null) {
                name = gameExtra.name;
            }
            uiMessage.name = TextUtils.isEmpty(name) ? getUserInfoDisplayName(uiMessage.message.sender) : name;
        } else if (uiMessage.message.conversation.type == Conversation.ConversationType.Group
                && uiMessage.message.direction == MessageDirection.Send) {
            String userId = uiMessage.message.sender;
            UserInfo userInfo = ChatManager.Instance().getUserInfo(userId, false);
            if (userInfo != null && userInfo.gameExtra != null) {
                uiMessage.message.messageExtra = userInfo.gameExtra;
                // 群聊增加本次登录临时切换vip的状态
                uiMessage.message.messageExtra.switchVipNumber = UserSettingManager.getInstance().isVipNumber() ? 1 : 0;
                uiMessage.message.messageExtra.switchVipChatThemeId = UserSettingManager.getInstance().isVipChat() ? 1 : 0;
                uiMessage.message.messageExtra.switchVipAvatarThemeId = UserSettingManager.getInstance().isVipPortratiBox() ? 1 : 0;
            }
        }
    }

    /**
     * Example: if the stored target profile has updateDt 100 and the message extra has updateTime
     * 150, both the extra and the display name are written for the target; an updateTime of 90 is
     * skipped. A missing or NullUserInfo target counts as 0, so any positive updateTime is
     * written.
     */
    private void updateUserInfoExtraWithUidTodb(Message message) {
        try {
            // 单聊收到对方更新过的资料时，同步写入db
            if (message.conversation.type == Conversation.ConversationType.Single
                    && message.direction == MessageDirection.Receive
                    && TextUtils.equals(message.conversation.target, conversation.target)) {
                GameExtra gameExtra = message.messageExtra;
                long updateDt = 0;
                if (mTargetInfo != null && !(mTargetInfo instanceof NullUserInfo)) {
                    updateDt = mTargetInfo.updateDt;
                }
                if (gameExtra != null && gameExtra.updateTime > updateDt) {
                    ModifyMyInfoEntry modifyMyInfoEntry = new ModifyMyInfoEntry(ModifyMyInfoType.Modify_Extra, message.content.extra);
                    List<ModifyMyInfoEntry> list = new ArrayList<>();
                    list.add(modifyMyInfoEntry);
                    list.add(new ModifyMyInfoEntry(ModifyMyInfoType.Modify_DisplayName, gameExtra.name));
                    ChatManager.Instance().updateUserInfoTodb(list,
                            conversation.target);
                }
            }
        } catch (Throwable t) {
            // Any failure here is only printed, so it never interrupts the worker task that clears
            // unread status.
            t.printStackTrace();
        }

    }

    /**
     * Returns an empty string, never null, when the user is unknown or has no name.
     */
    public String getUserInfoDisplayName(String userId) {
        UserInfo info = ChatManager.Instance().getUserInfo(userId, false);
        if (info == null || TextUtils.isEmpty(info.name)) {
            return "";
        }
        return info.name;
    }

    /**
     * 发生断层时，会走这里
     */
    public MutableLiveData<UiMessage> groupMessageFalutLiveData() {
        // Created lazily. The matching event path only posts once the screen has called this.
        if (groupMessageFalutLiveData == null) {
            groupMessageFalutLiveData = new MutableLiveData<>();
        }
        return groupMessageFalutLiveData;
    }

    public MutableLiveData<UiMessage> messageLiveData() {
        // Lazy like the others. Until it exists, onSendPrepare and onMessageUpdate deliver
        // nothing.
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }

    public MutableLiveData<List<UiMessage>> messagesLiveData() {
        // Must exist before onReceiveMessage will deliver anything.
        if (messagesLiveData == null) {
            messagesLiveData = new MutableLiveData<>();
        }
        return messagesLiveData;
    }


    public MutableLiveData<UiMessage> messageUpdateLiveData() {
        // Until it exists, postMessageUpdate drops every update.
        if (messageUpdateLiveData == null) {
            messageUpdateLiveData = new MutableLiveData<>();
        }
        return messageUpdateLiveData;
    }

    public MutableLiveData<UiMessage> messageRemovedLiveData() {
        // Until it exists, deleteMessage still deletes from the store but tells the screen
        // nothing.
        if (messageRemovedLiveData == null) {
            messageRemovedLiveData = new MutableLiveData<>();
        }
        return messageRemovedLiveData;
    }

    public MutableLiveData<Object> clearMessageLiveData() {
        // Until it exists, clear events are ignored.
        if (clearMessageLiveData == null) {
            clearMessageLiveData = new MutableLiveData<>();
        }
        return clearMessageLiveData;
    }

    //群跟单 群信息发生改变监听实时表变化
    public MutableLiveData<List<GroupInfo>> groupInfoUpdateLiveData() {
        // onGroupInfoUpdate writes here only after this has been called.
        if (groupInfoUpdateLiveData == null) {
            groupInfoUpdateLiveData = new MutableLiveData<>();
        }
        return groupInfoUpdateLiveData;
    }

    public MutableLiveData<List<UiMessage>> getMessages() {
        // First page: anchor uid 0, no log tag, 15 messages.
        return loadOldMessages(0, 0, 15);
    }

    /**
     * 不存在断层的情况
     *
     * @param monitorHashCode
     * @param messageUid
     * @param count
     * @return
     */
    public MutableLiveData<List<UiMessage>> loadOldMessages(long monitorHashCode, long messageUid, int count) {

        if (conversation.type == Conversation.ConversationType.Group) {
            return loadOldMessagesGroup(monitorHashCode, messageUid, count);
        }
        MutableLiveData<List<UiMessage>> data = new MutableLiveData<>();
        // Runs on the history handler, apart from the unread and send work handlers.
        ChatManager.Instance().getOldMessageWorkHandler3().post(() -> {
            List<Message> messages = ChatManager.Instance().getMessagesByUid(conversation,
                    messageUid, true, count, channelPrivateChatUser);
            if (messages != null && !messages.isEmpty()) {
                List<UiMessage> tmp = new ArrayList<>();
                for (Message message : messages) {
                    UiMessage uiMessage = new UiMessage(message);
                    updateExtra(uiMessage);
                    tmp.add(uiMessage);
                }
                // The early return keeps a non-empty local page from also hitting the server.
                if (!tmp.isEmpty()) {
                    data.postValue(tmp);
                    return;
                }
            }

            // The remote request uses the same anchor uid and count as the local one.
            ChatManager.Instance().getRemoteMessages(conversation, messageUid, count, new GetRemoteMessageCallback() {
                @Override
                public void onSuccess(List<Message> messages) {
                    if (messages != null && !messages.isEmpty()) {
                        List<UiMessage> tmo = new ArrayList<>();
                        for (Message message : messages) {
                            UiMessage uiMessage = new UiMessage(message);
                            updateExtra(uiMessage);
                            tmo.add(uiMessage);
                        }
                        data.postValue(tmo);
                    } else {
                        // An empty result is still posted, so the caller can tell that loading has
                        // finished.
                        data.postValue(new ArrayList<>());
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    data.postValue(new ArrayList<>());
                }
            });
        });
        return data;
    }


    /**
     * @param monitorHashCode
     * @param messageUid
     * @param count
     * @return
     */
    public MutableLiveData<List<UiMessage>> loadOldMessagesGroup(long monitorHashCode, long messageUid, int count) {
        MutableLiveData<List<UiMessage>> data = new MutableLiveData<>();
        ChatManager.Instance().getOldMessageWorkHandler3().post(() -> {
            // The anchor starts at the caller's uid and may move to the oldest kept message before
            // the remote request.
            long tSequence = messageUid;

            // monitorHashCode is used only in this log line.
            IMLogUtil.xlogD("断层开始"+monitorHashCode + "--" + tSequence);
            List<Message> messages = ChatManager.Instance()
                    .getMessagesByUid(conversation, tSequence, true, count,
                            channelPrivateChatUser);
            List<UiMessage> tmp = new ArrayList<>();
            if (messages != null && !messages.isEmpty()) {
                boolean isFalut = false;
                if (messages.size() > 1) {
                    Message lastItem = null;
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        Message item = messages.get(i);
                        // Sending and failed messages are always kept and never become lastItem,
                        // so they do not break the uid chain.
                        if (item.status == MessageStatus.Send_Failure
                                || item.status == MessageStatus.Sending) {                       //当前消息发送失败了，直接显示
                            UiMessage uiMessage = new UiMessage(item);
                            updateExtra(uiMessage);
                            tmp.add(0, uiMessage);
                        } else if (lastItem != null) {
                            // Compares against the last message examined that was not sending or
                            // failed. Example: with the previous uid 104 and this uid 102, diff is
                            // 2, so the page has a gap.
                            long diff = lastItem.messageUid - item.messageUid;
                            if (diff == 1) {
                                UiMessage uiMessage = new UiMessage(item);
                                updateExtra(uiMessage);
                                tmp.add(0, uiMessage);
                            } else if (diff > 1) {
                                // The message on the far side of the gap is not kept. The loop
                                // stops right after this pass.
                                isFalut = true;
                            } else {
                                // A diff of 0 or less, such as a repeated uid, is not treated as a
                                // gap and the message is kept.
                                UiMessage uiMessage = new UiMessage(item);
                                updateExtra(uiMessage);
                                tmp.add(0, uiMessage);
                            }
                            lastItem = item;
                        } else {
                            // The first settled message is checked against the anchor. Example:
                            // anchor 105 and uid 104 give diff 1 and the message is kept; uid 101
                            // gives diff 4, a gap.
                            if (tSequence != 0) {
                                long diff = tSequence - item.messageUid;
                                if (diff == 1) {
                                    UiMessage uiMessage = new UiMessage(item);
                                    updateExtra(uiMessage);
                                    tmp.add(0, uiMessage);
                                } else if (diff > 1) {
                                    isFalut = true;
                                } else {
                                    UiMessage uiMessage = new UiMessage(item);
                                    updateExtra(uiMessage);
                                    tmp.add(0, uiMessage);
                                }
                            } else {
                                // With anchor 0 (the first page) there is nothing to compare
                                // against, so the newest message is kept as the start of the
                                // chain.
                                UiMessage uiMessage = new UiMessage(item);
                                updateExtra(uiMessage);
                                tmp.add(0, uiMessage);
                            }
                            lastItem = item;


                        }

                        if (isFalut) {
                            break;
                        }
                    }

                } else {
                    // For a one-message result, anchor 0 adopts that message's uid.
                    if (tSequence == 0) {
                        tSequence = messages.get(0).messageUid;
                        UiMessage uiMessage = new UiMessage(messages.get(0));
                        updateExtra(uiMessage);
                        tmp.add(0, uiMessage);
                    } else {
                        long diff = tSequence - messages.get(0).messageUid;
                        if (diff == 1) {
                            UiMessage uiMessage = new UiMessage(messages.get(0));
                            updateExtra(uiMessage);
                            tmp.add(0, uiMessage);
                            tSequence = messages.get(0).messageUid;

                        } else if (diff <= 1) {
                            UiMessage uiMessage = new UiMessage(messages.get(0));
                            updateExtra(uiMessage);
                            tmp.add(0, uiMessage);

                        } else {                                //不连续，不同构更新 tSequence
                            isFalut = true;
                        }
                    }
                    // Set no matter what happened above, so a lone local message always leads to a
                    // remote fetch for the rest of the page.
                    isFalut = true;

                }
                // On a gap, the anchor moves to the oldest kept uid so that the remote fetch
                // continues directly before what is already shown. Example: anchor 105 and local
                // uids 101, 102, 104 keep only 104 and fetch from 104.
                if (isFalut) {
                    if (!tmp.isEmpty()) {
                        //先显示tmp有的，再显示去远端取的消息
                        tSequence = tmp.get(0).message.messageUid;
                    }
                } else {                //没断层
                    // Reached when no gap was found. A non-empty local page is enough and the
                    // server is skipped.
                    if (!tmp.isEmpty()) {
                        data.postValue(tmp);
                        return;
                    }

                }
            }


            // Example: count 15 with 1 message kept asks the server for 14. With no local data,
            // tmp is empty and the full count is requested from the caller's uid.
            int surplus = count - tmp.size();
            IMLogUtil.xlogD("发生断层 id："+tSequence+" 数量:"+surplus);
            ChatManager.Instance().getRemoteMessages(conversation, tSequence, surplus,
                    new GetRemoteMessageCallback() {

                        @Override
                        public void onSuccess(List<Message> messages) {
                            IMLogUtil.xlogD("获取断层消息成功："+(messages==null?0:messages.size()));
                            if (messages != null && !messages.isEmpty()) {
                                // Remote messages are prepended from last to first, so they keep
                                // the server's order and end up ahead of the local part.
                                for (int i = messages.size() - 1; i >= 0; i--) {
                                    Message message = messages.get(i);
                                    UiMessage uiMessage = new UiMessage(message);
                                    updateExtra(uiMessage);
                                    tmp.add(0, uiMessage);
                                }
                            }
                            data.postValue(tmp);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            IMLogUtil.xlogD("获取断层消息失败");
                            // On failure, whatever local messages were kept are still posted,
                            // possibly an empty list.
                            data.postValue(tmp);
                        }
                    });
        });
        return data;
    }


    @Override
    public void onRecallMessage(Message message) {
        if (message == null || !isMessageInCurrentConversation(message)) {
            return;
        }
        UiMessage uiMessage = new UiMessage(message);
        updateExtra(uiMessage);
        postMessageUpdate(uiMessage);
    }

    /**
     * Ignores null messages and a missing LiveData. setValue is moved onto the UI thread.
     */
    public void postMessageUpdate(UiMessage uiMessage) {
        if (uiMessage == null
                || uiMessage.message == null
                || messageUpdateLiveData == null) {
            return;
        }
        UIUtils.postTaskSafely(() -> {
            messageUpdateLiveData.setValue(uiMessage);
        });
    }

    /**
     * The old message is removed from the screen and the store first. Its content is then sent as
     * a brand-new message; sound content is uploaded again before it is sent.
     */
    public void resendMessage(Message message, SendMessageCallback callback) {
        deleteMessage(message);
        if (message.content instanceof SoundMessageContent) {
            reSendAudioFile((SoundMessageContent) message.content, callback);
        } else {
            sendMessage(message.content, callback);
        }
    }

    public void deleteMessage(Message message) {
        if (messageRemovedLiveData != null) {
            // Runs before the store deletion, with a fresh UiMessage wrapping the same Message.
            messageRemovedLiveData.setValue(new UiMessage(message));
        }
        ChatManager.Instance().deleteMessage(message);
    }

    /**
     * Nothing happens, and the callback is never called, when the content is null or has no local
     * path. Otherwise a Sending row is inserted so it shows at once. The upload result then either
     * sends that inserted row or marks it failed.
     */
    public void reSendAudioFile(SoundMessageContent SoundMessageContent, SendMessageCallback sendMessageCallback) {
        if (SoundMessageContent == null) {
            return;
        }
        String localRecIdentifier = SoundMessageContent.localPath;

        Log.e("OneMTIM", "resend localRecIdentifier=" + localRecIdentifier);
        if (!TextUtils.isEmpty(localRecIdentifier)) {
            // 直接显示一条新的消息
            Message message = new Message();
            message.conversation = conversation;
            message.content = SoundMessageContent;
            message.sender = ChatManager.Instance().getUserId();
            message.status = MessageStatus.Sending;
            message.serverTime = System.currentTimeMillis();
            message.direction = MessageDirection.Send;
            // The Message that insertMessage returns is the one sent or failed later, not the
            // local object built above.
            Message msg = ChatManager.Instance().insertMessage(message, true);
            IxriZaMsgVoice.upload(localRecIdentifier, new MsgVoiceCallback.OnCompleteListener() {
                                     @Override
                                     public void onComplete(boolean finished, String recIdentifier, String remoteRecIdentifier) {
                                         Log.e("OneMTIM", "finished=" + finished + "&localRecIdentifier=" + localRecIdentifier + "&remoteRecIdentifier=" + remoteRecIdentifier);
                                         if (finished && !TextUtils.isEmpty(remoteRecIdentifier)) {
                                             // The remote id is written onto the content shared
                                             // with the inserted message before that message is
                                             // sent.
                                             SoundMessageContent.remoteUrl = remoteRecIdentifier;
                                             sendAudioMessage(msg, sendMessageCallback);
                                         } else {
                                             ChatManager.Instance().updateMessageStatusSendFail(msg, true);
                                         }
                                     }
                                 }
            );
        }
    }

    /**
     * Builds a message for the current conversation, addressing it to the private-chat user when
     * one is set.
     */
    public void sendMessage(MessageContent msgContent, SendMessageCallback callback) {
        Message message = new Message();
        message.conversation = conversation;
        message.content = msgContent;
        if (!TextUtils.isEmpty(channelPrivateChatUser)) {
            String[] team = new String[1];
            team[0] = channelPrivateChatUser;
            message.toUsers = team;
        }
        sendMessage(message, callback);
    }

    private void sendAudioMessage(Message message, SendMessageCallback callback) {
        ChatManager.Instance().sendAudioMessage(message, callback);
    }

    /**
     * The sender has to be stamped before sendExtra, which changes extras but does not set the
     * sender.
     */
    public void sendMessage(final Message msg, SendMessageCallback callback) {
        msg.sender = (ChatManager.Instance().getUserId());
        sendExtra(msg);
        ChatManager.Instance().sendMessage(msg, callback);
    }

    /**
     * Changes group messages only. It fills bizType from the group's settings (an empty string
     * when the group has none) and the server id from IMParameter, then serialises the whole extra
     * into content.extra, replacing any text already there.
     */
    private void sendExtra(Message msg) {
        if (msg.conversation.type == Conversation.ConversationType.Group) {
            //初始化GameExtra和查询群组的TextVoiceLevel
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(msg.conversation.target, false);
            String bizType = "";
            if (groupInfo.groupTextVoiceLevelExtra != null) {
                bizType = groupInfo.groupTextVoiceLevelExtra.bizType;
            }
            if (msg.messageExtra == null) {
                msg.messageExtra = new GameExtra();
            }
            msg.messageExtra.bizType = bizType;
            //初始化ServerId
            msg.messageExtra.serverId = IMParameter.getInstance().getServerid();

            // If serialisation fails, content.extra keeps its earlier value and the send still
            // goes ahead.
            try {
                msg.content.extra = ChatManager.Instance().getGson().toJson(msg.messageExtra);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    public void clearUnreadStatus(Conversation conversation) {
        // Uses the general work handler, not handler 2, which handCurrentConversation uses.
        ChatManager.Instance().getWorkHandler().post(() -> {
            ChatManager.Instance().clearUnreadStatus(conversation);
        });
    }

    /**
     * sensContent comes from the caller, so updateExtra will not compute it again for this
     * message. The draft is cleared on the work handler after the send has been handed off.
     */
    public void sendTextMsg(TextMessageContent msgContent, SendMessageCallback callback, String sensContent) {
        Message message = new Message();
        message.conversation = conversation;
        message.content = msgContent;
        if (!TextUtils.isEmpty(channelPrivateChatUser)) {
            String[] team = new String[1];
            team[0] = channelPrivateChatUser;
            message.toUsers = team;
        }
        message.sensContent = sensContent;    //敏感词设置
        sendMessage(message, callback);
        ChatManager.Instance().getWorkHandler().post(() -> {
            ChatManager.Instance().setConversationDraft(conversation, null);
        });
    }

    /**
     * Unlike the text overload, this clears the draft on the calling thread.
     */
    public void sendTextMsg(ShareMessageContent msgContent, SendMessageCallback callback) {
        Message message = new Message();
        message.conversation = conversation;
        message.content = msgContent;
        if (!TextUtils.isEmpty(channelPrivateChatUser)) {
            String[] team = new String[1];
            team[0] = channelPrivateChatUser;
            message.toUsers = team;
        }

        sendMessage(message, callback);
        ChatManager.Instance().setConversationDraft(conversation, null);
    }

    /**
     * The Editable is read when the worker task runs, not when saveDraft is called.
     */
    public void saveDraft(Conversation conversation, Editable editable) {
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                // A null editable clears the saved draft, kept in the store and in the listed
                // conversation that the input panel reads. A failed conversion leaves both unchanged.
                String j = editable == null ? null : Draft.toDraftJson(editable);
                ChatManager.Instance().setConversationDraft(conversation, j);
                ConversationListRepoFactory.INSTANCE.get().getConversationInfo(conversation).draft = j;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds sticker content that carries both the local path and the already-uploaded remote URL,
     * then sends it without a caller callback.
     */
    public void sendStickerMsg(String localPath, String remoteUrl, String packageId, int type) {
        StickerMessageContent msgContent = new StickerMessageContent(localPath, packageId, type);
        msgContent.remoteUrl = remoteUrl;
        // The receivers size the sticker from these (0 would show nothing).
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image header, so no pixels are decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, bounds);
        // When the file cannot be decoded, BitmapFactory leaves the bounds at -1, which is clamped
        // to 0 here.
        msgContent.width = Math.max(0, bounds.outWidth);
        msgContent.height = Math.max(0, bounds.outHeight);
        sendMessage(msgContent);
    }


    /**
     * Fire-and-forget variant: the caller gets no callback.
     */
    public void sendMessage(MessageContent msgContent) {
        Message message = new Message();
        message.conversation = conversation;
        message.content = msgContent;
        if (!TextUtils.isEmpty(channelPrivateChatUser)) {
            String[] team = new String[1];
            team[0] = channelPrivateChatUser;
            message.toUsers = team;
        }
        sendMessage(message);
    }

    public void sendMessage(Message message) {
        message.sender = (ChatManager.Instance().getUserId());
        sendExtra(message);
        // Failures are only logged, and only when IMLogUtil.DEBUG is on. Progress and success are
        // ignored.
        ChatManager.Instance().sendMessage(message, new SendMessageCallback() {
            @Override
            public void onFail(int errorCode) {
                if (IMLogUtil.DEBUG) {
                    Log.e("OneMTIM", "onFailerrorCode=" + errorCode);
                }
            }

            @Override
            public void onPrepare(long current, long max) {

            }

            @Override
            public void onSuccess(long messageId, long timestamp) {

            }
        });
    }

    @Override
    public void onSendSuccess(Message message) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postMessageUpdate(uiMessage);
        }
    }

    @Override
    public void onSendFail(Message message, int errorCode) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postMessageUpdate(uiMessage);
        }
    }

    @Override
    public void onSendPrepare(Message message, long savedTime) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postNewMessage(uiMessage);
        }
    }

    /**
     * Same guard as postMessageUpdate, but targets the single-message channel.
     */
    private void postNewMessage(UiMessage uiMessage) {
        if (uiMessage == null
                || uiMessage.message == null
                || messageLiveData == null) {
            return;
        }
        UIUtils.postTaskSafely(() -> {
            messageLiveData.setValue(uiMessage);
        });
    }

    @Override
    public void onProgress(Message message, long uploaded, long total) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            uiMessage.progress = (int) (uploaded * 100 / total);
            postMessageUpdate(uiMessage);
        }
    }

    @Override
    public void onMediaUpload(Message message, String remoteUrl) {

    }

    @Override
    public void onMessageUpdate(Message message) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postNewMessage(uiMessage);
        }
    }

    @Override
    public void onClearMessage(Conversation conversation) {
        if (clearMessageLiveData != null) {
            clearMessageLiveData.postValue(new Object());
        }
    }

    /**
     * Runs 500 ms later on the work handler. Unread status is cleared without notifying listeners,
     * then the conversation is removed.
     */
    public void removeConversationInfo() {
        //删除会话
        ChatManager.Instance().getWorkHandler()
                .postDelayed(() -> {
                    ChatManager.Instance().clearUnreadStatusNoNotify(conversation, true);
                    ChatManager.Instance().removeConversation(conversation, true);
                }, 500);
    }


    /**
     * Messages still sending are skipped. Any media content, not only sound, is passed on to
     * AutoPlayManager.
     */
    public void clickPlayAudio(UiMessage uiMessage) {
        MessageContent messageContent = uiMessage.message.content;
        if (uiMessage.message.status != MessageStatus.Sending
                && messageContent instanceof MediaMessageContent) {
            AutoPlayManager.getInstance().clickPlayMessage(uiMessage);
        }
    }

    /**
     * Same insert, upload and send flow as reSendAudioFile. Here the caller supplies the local
     * recording id, and no check is made on whether it is empty.
     */
    public void sendAudioFile(SoundMessageContent SoundMessageContent, String localRecIdentifier, SendMessageCallback sendMessageCallback) {
        // 直接显示一条新的消息
        Message message = new Message();
        message.conversation = conversation;
        message.content = SoundMessageContent;
        message.sender = ChatManager.Instance().getUserId();
        message.status = MessageStatus.Sending;
        message.serverTime = System.currentTimeMillis();
        message.direction = MessageDirection.Send;
        Message msg = ChatManager.Instance().insertMessage(message, true);
        IxriZaMsgVoice.upload(localRecIdentifier, new MsgVoiceCallback.OnCompleteListener() {
            @Override
            public void onComplete(boolean finished, String recIdentifier, String remoteRecIdentifier) {
                Log.e("OneMTIM", "finished=" + finished + "&localRecIdentifier=" + localRecIdentifier + "&remoteRecIdentifier=" + remoteRecIdentifier);
                if (finished && !TextUtils.isEmpty(remoteRecIdentifier)) {
                    SoundMessageContent.remoteUrl = remoteRecIdentifier;
                    sendAudioMessage(msg, sendMessageCallback);
                } else {
                    ChatManager.Instance().updateMessageStatusSendFail(msg, true);
                }
            }
        });
    }

    @Override
    public void autoPlayNotifyUI(UiMessage uiMessage) {
        if (uiMessage == null
                || uiMessage.message == null) {
            return;
        }
        if (isMessageInCurrentConversation(uiMessage.message)) {
            postMessageUpdate(uiMessage);
        }
    }

    //群跟单 监听群信息发生改变
    @Override
    public void onGroupInfoUpdate(List<GroupInfo> groupInfoList) {
        if (groupInfoUpdateLiveData != null) {
            groupInfoUpdateLiveData.setValue(groupInfoList);
        }

    }

    /**
     * Resolves the name the same way as getUserInfoDisplayName: an empty string when the user is
     * unknown or has no name.
     */
    public String getGroupMemberDisplayName(String groupId, String fromUser) {
        UserInfo userInfo = ChatManager.Instance().getUserInfo(fromUser, false);
        if (userInfo == null || TextUtils.isEmpty(userInfo.name)) {
            return "";
        }
        return userInfo.name;
    }

    /**
     * Checked by onReceiveMessage. While true, every incoming batch is dropped, not queued.
     */
    public void setConversationSwitching(boolean isSwitching) {
        this.isSwitching=isSwitching;
    }
}

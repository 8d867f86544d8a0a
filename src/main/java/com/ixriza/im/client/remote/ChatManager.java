/*
 * Runs one user's IM session. connect opens a per-user MessageStore and a LongLink; each push
 * passes through handlePush and fromWire into the store and then to the listeners. Requests go out
 * through request() with the op name added. Their replies run on whatever thread LongLink calls
 * back on and are reposted to the main handler before any callback or listener runs. Each method
 * reads store and link once into locals, so it keeps working on the session it started with even
 * if connect swaps them. Content classes are keyed by their @ContentTag number.
 */
package com.ixriza.im.client.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.ui.user.UserSettingChangeListener;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.UnknownMessageContent;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.message.notification.AddGroupMemberNotificationContent;
import com.ixriza.im.client.message.notification.BlackNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupNameNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupPortraitNotificationContent;
import com.ixriza.im.client.message.notification.CreateGroupNotificationContent;
import com.ixriza.im.client.message.notification.GroupNotificationMessageContent;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.ModifyMyInfoEntry;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client: the long connection to the IM server (see LongLink), the local copy of the user's
 * chat (see MessageStore) and the listeners the chat screens and managers register. Listeners and
 * callbacks are called on the main thread.
 */
public class ChatManager {

    /** Set when the process was recycled while logged in, so the next login rebuilds the lists. */
    public static boolean IS_RECYCLED = false;

    /**
     * Application context set by init; connect passes it to MessageStore, so init must run before
     * the first connect.
     */
    private static Context gContext;
    /**
     * volatile so the double-checked locking in Instance() never hands out a half-built object.
     */
    private static volatile ChatManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each handler owns a HandlerThread started at construction; callers post slow store work to
     * these threads through the getters, keeping it off the main thread.
     */
    private final Handler workHandler = newHandler("im-work");
    private final Handler workHandler2 = newHandler("im-work2");
    private final Handler oldMessageWorkHandler3 = newHandler("im-old-messages");
    private final Gson gson = new Gson();
    /**
     * Maps a content type number to its class; the constructor and registerMessageContent fill it
     * and decodeContent reads it. A second class with the same number replaces the first.
     */
    private final Map<Integer, Class<? extends MessageContent>> contentTypes = new HashMap<>();

    /**
     * Copy-on-write lists, so listeners can be added or removed while a main-thread loop iterates
     * them without a ConcurrentModificationException.
     */
    private final List<OnConnectionStatusChangeListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveInfoUpdateListener> infoListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<OnSendMessageListener> sendListeners = new CopyOnWriteArrayList<>();
    private final List<OnRecallMessageListener> recallListeners = new CopyOnWriteArrayList<>();
    private final List<OnMessageUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private final List<OnClearMessageListener> clearListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupInfoUpdateListener> groupListeners = new CopyOnWriteArrayList<>();
    private final List<OnAddConversationListener> addConversationListeners = new CopyOnWriteArrayList<>();
    private final List<UserSettingChangeListener> settingListeners = new CopyOnWriteArrayList<>();

    /**
     * An empty string means logged out; disconnect(true) resets both to empty.
     */
    private volatile String userId = "";
    private volatile String token = "";
    /**
     * Swapped by connect; methods copy it to a local once, so a late reply writes into the store
     * it was issued for.
     */
    private volatile MessageStore store;
    private volatile LongLink link;
    /**
     * The last status given to notifyConnectionStatus: -2 after disconnect, -7 after a kick, the
     * others from LongLink.
     */
    private volatile int connectionStatus = -2;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the first one from building two instances.
     */
    public static ChatManager Instance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /** Gives the client its application context; done once by UIKit.init. */
    public static void init(Context context) {
        // getApplicationContext keeps a context that lives as long as the process, not an Activity
        // that could be destroyed.
        gContext = context.getApplicationContext();
    }

    public static Context getgContext() {
        return gContext;
    }

    private ChatManager() {
        registerMessageContent(TextMessageContent.class);
        registerMessageContent(SoundMessageContent.class);
        registerMessageContent(StickerMessageContent.class);
        registerMessageContent(ShareMessageContent.class);
        registerMessageContent(SystemShareMessageContent.class);
        registerMessageContent(CreateGroupNotificationContent.class);
        registerMessageContent(AddGroupMemberNotificationContent.class);
        registerMessageContent(ChangeGroupNameNotificationContent.class);
        registerMessageContent(ChangeGroupPortraitNotificationContent.class);
        registerMessageContent(BlackNotificationContent.class);
    }

    /**
     * start must come before getLooper, which waits for the new thread to prepare its looper.
     */
    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    // ---- content types

    /** Makes a content kind known by its @ContentTag type, so received messages of it decode. */
    public void registerMessageContent(Class<? extends MessageContent> clazz) {
        ContentTag tag = clazz.getAnnotation(ContentTag.class);
        // A class without the annotation has no type number to be found by, so it is rejected at
        // registration time.
        if (tag == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @ContentTag");
        }
        contentTypes.put(tag.type(), clazz);
    }

    int contentType(MessageContent content) {
        if (content instanceof UnknownMessageContent) {
            MessagePayload payload = ((UnknownMessageContent) content).getOrignalPayload();
            return payload == null ? 0 : payload.type;
        }
        ContentTag tag = content == null ? null : content.getClass().getAnnotation(ContentTag.class);
        return tag == null ? 0 : tag.type();
    }

    /**
     * Untagged or null content counts as Persist, so it is stored by default.
     */
    private PersistFlag persistFlag(MessageContent content) {
        ContentTag tag = content == null ? null : content.getClass().getAnnotation(ContentTag.class);
        return tag == null ? PersistFlag.Persist : tag.flag();
    }

    /** The content of a registered type decoded from its payload; an UnknownMessageContent otherwise. */
    MessageContent decodeContent(int type, byte[] data) {
        MessagePayload payload = new MessagePayload(type, data);
        MessageContent content;
        try {
            Class<? extends MessageContent> clazz = contentTypes.get(type);
            // A registered class needs an accessible no-argument constructor. Any reflective
            // failure falls back to UnknownMessageContent, so the message is still kept as raw
            // bytes.
            content = clazz == null ? new UnknownMessageContent() : clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            content = new UnknownMessageContent();
        }
        // Both paths decode the same payload, so an unknown content still keeps its type and
        // bytes.
        content.decode(payload);
        return content;
    }

    // ---- session

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Opens the user's local store and the long connection to the server that Config names;
     * the status listeners follow it from 0 (connecting) to 1 (connected).
     */
    public synchronized void connect(String uid, String token, String serverId) {
        // The old link is closed first, so a reconnect never leaves two links pushing.
        if (link != null) {
            link.close();
        }
        // The store is reopened only when the user changes or none is open; reconnecting as the
        // same user keeps the existing store.
        if (!TextUtils.equals(uid, userId) || store == null) {
            if (store != null) {
                store.close();
            }
            store = new MessageStore(gContext, uid, this);
        }
        this.userId = uid;
        this.token = token;
        JsonObject auth = new JsonObject();
        auth.addProperty("op", "auth");
        auth.addProperty("uid", uid);
        auth.addProperty("token", token);
        auth.addProperty("serverId", serverId);
        // since carries the store's lastServerTime, the point the local copy has reached.
        auth.addProperty("since", store.lastServerTime());
        // Captured so that pushes from this link always go into this user's store, even after a
        // later connect replaces the field.
        final MessageStore userStore = store;
        // Config supplies the host and port; LongLink's status callbacks go straight to
        // notifyConnectionStatus.
        link = new LongLink(Config.getLongLinkHost(), Config.getLongLinkPort(), auth, new LongLink.Listener() {
            @Override
            public void onStatus(int status) {
                notifyConnectionStatus(status);
            }

            @Override
            public void onPush(JsonObject line) {
                handlePush(userStore, line);
            }
        });
    }

    /**
     * Closes the long connection (status -2). With clearSession the user is logged out: the user
     * id and token are forgotten, so the next login connects afresh.
     */
    public synchronized void disconnect(boolean clearSession) {
        // link is set to null so that request() answers CODE_NOT_CONNECTED instead of using a
        // closed link.
        if (link != null) {
            link.close();
            link = null;
        }
        // Without clearSession the user id, token and store stay, so a connect with the same uid
        // reuses the store.
        if (clearSession) {
            userId = "";
            token = "";
        }
        // -2 is reported even when no link was open.
        notifyConnectionStatus(-2);
    }

    private void notifyConnectionStatus(int status) {
        // Written at once, so getConnectionStatus is current before the posted listener calls run.
        connectionStatus = status;
        // status is a captured parameter, so each post delivers its own value even if another
        // status arrives before it runs.
        mainHandler.post(() -> {
            for (OnConnectionStatusChangeListener l : connectionListeners) {
                l.onConnectionStatusChange(status);
            }
        });
    }

    // ---- threads and tools

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getWorkHandler2() {
        return workHandler2;
    }

    public Handler getOldMessageWorkHandler3() {
        return oldMessageWorkHandler3;
    }

    public Gson getGson() {
        return gson;
    }

    // ---- listeners

    public void addConnectionChangeListener(OnConnectionStatusChangeListener l) {
        addOnce(connectionListeners, l);
    }

    public void removeConnectionChangeListener(OnConnectionStatusChangeListener l) {
        connectionListeners.remove(l);
    }

    public void addOnReceiveInfoUpdateListenerListener(OnReceiveInfoUpdateListener l) {
        addOnce(infoListeners, l);
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener l) {
        addOnce(receiveListeners, l);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener l) {
        receiveListeners.remove(l);
    }

    public void addSendMessageListener(OnSendMessageListener l) {
        addOnce(sendListeners, l);
    }

    public void removeSendMessageListener(OnSendMessageListener l) {
        sendListeners.remove(l);
    }

    public void addRecallMessageListener(OnRecallMessageListener l) {
        addOnce(recallListeners, l);
    }

    public void removeRecallMessageListener(OnRecallMessageListener l) {
        recallListeners.remove(l);
    }

    public void addOnMessageUpdateListener(OnMessageUpdateListener l) {
        addOnce(updateListeners, l);
    }

    public void removeOnMessageUpdateListener(OnMessageUpdateListener l) {
        updateListeners.remove(l);
    }

    public void addClearMessageListener(OnClearMessageListener l) {
        addOnce(clearListeners, l);
    }

    public void removeClearMessageListener(OnClearMessageListener l) {
        clearListeners.remove(l);
    }

    public void addGroupInfoUpdateListener(OnGroupInfoUpdateListener l) {
        addOnce(groupListeners, l);
    }

    public void removeGroupInfoUpdateListener(OnGroupInfoUpdateListener l) {
        groupListeners.remove(l);
    }

    public void addAddConversationListener(OnAddConversationListener l) {
        addOnce(addConversationListeners, l);
    }

    public void removeAddConversationListener(OnAddConversationListener l) {
        addConversationListeners.remove(l);
    }

    public void addUserSettingChangeListener(UserSettingChangeListener l) {
        addOnce(settingListeners, l);
    }

    public void removeUserSettingChangeListener(UserSettingChangeListener l) {
        settingListeners.remove(l);
    }

    /**
     * Null and repeated registrations are ignored; contains uses equals, so a listener equal to
     * one already present is skipped too.
     */
    private static <T> void addOnce(List<T> list, T l) {
        if (l != null && !list.contains(l)) {
            list.add(l);
        }
    }

    public void notifyUserSettingChangeAutoPlay(boolean autoPlay) {
        // Setting listeners run on the main thread in the order they were added.
        mainHandler.post(() -> {
            for (UserSettingChangeListener l : settingListeners) {
                l.changeAutoPlay(autoPlay);
            }
        });
    }

    public void notifyAutoTranslateSettingChanged(boolean autoTranslate) {
        mainHandler.post(() -> {
            for (UserSettingChangeListener l : settingListeners) {
                l.changeAutoTranslate(autoTranslate);
            }
        });
    }

    public void notifyAddConversationListener(Conversation conversation) {
        mainHandler.post(() -> {
            for (OnAddConversationListener l : addConversationListeners) {
                l.onAddConversation(conversation);
            }
        });
    }

    // ---- requests to the server

    private void request(String op, JsonObject body, LongLink.Reply reply) {
        // Writes op into the caller's body, so that object is changed in place.
        body.addProperty("op", op);
        // Read once, so the null check and the call use the same link even if disconnect runs
        // between them.
        LongLink current = link;
        if (current == null) {
            // With no link, the reply runs at once on the calling thread with CODE_NOT_CONNECTED
            // and an empty object; the handlers here check the code before reading any key.
            reply.onReply(LongLink.CODE_NOT_CONNECTED, new JsonObject());
        } else {
            current.request(body, reply);
        }
    }

    private static JsonObject json(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    // ---- users

    /** The kept info of a user (a NullUserInfo while unknown); fetched from the server when asked or unknown. */
    public UserInfo getUserInfo(String uid, boolean refresh) {
        // Returns at once from the local copy. A fetch only updates the store and tells no
        // listener, so fresh info shows on a later call.
        MessageStore s = store;
        UserInfo user = s == null || uid == null ? null : s.getUser(uid);
        // Example: with refresh false and a kept user, no request is sent; with refresh true or no
        // kept user, op user goes out with the uid.
        if ((refresh || user == null) && s != null && uid != null) {
            request("user", json("uid", uid), (code, reply) -> {
                if (code == 0 && reply.has("user")) {
                    s.putUser(gson.fromJson(reply.get("user"), UserInfo.class));
                }
            });
        }
        // A null uid gives a NullUserInfo whose uid and name are both null.
        return user == null ? new NullUserInfo(uid) : user;
    }

    public UserInfo getUserInfo(String uid, String groupId, boolean refresh) {
        // groupId is ignored; this behaves like the two-argument form.
        return getUserInfo(uid, refresh);
    }

    public String getUserDisplayName(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        // Falls back to the uid when the name is null or empty; null info gives an empty string.
        return TextUtils.isEmpty(userInfo.name) ? userInfo.uid : userInfo.name;
    }

    /** Writes changed profile fields of a user (from a received message's extra) into the local copy. */
    public void updateUserInfoTodb(List<ModifyMyInfoEntry> entries, String uid) {
        MessageStore s = store;
        if (s == null || entries == null || uid == null) {
            return;
        }
        UserInfo user = s.getUser(uid);
        // A user not yet kept is created with only the uid, so the fields these entries do not set
        // stay null.
        if (user == null) {
            user = new UserInfo();
            user.uid = uid;
        }
        // Entries apply in list order, so if two change the same field the last value wins.
        for (ModifyMyInfoEntry entry : entries) {
            switch (entry.type) {
                case Modify_DisplayName:
                    user.name = entry.value;
                    break;
                case Modify_Portrait:
                    user.portrait = entry.value;
                    break;
                case Modify_Extra:
                    user.extra = entry.value;
                    break;
            }
        }
        // updateDt is the local clock time of this write, set after all entries are applied.
        user.updateDt = System.currentTimeMillis();
        s.putUser(user);
    }

    // ---- groups

    /** The kept group (null while unknown); fetched from the server when asked or unknown. */
    public GroupInfo getGroupInfo(String groupId, boolean refresh) {
        MessageStore s = store;
        GroupInfo group = s == null || groupId == null ? null : s.getGroup(groupId);
        // A fetched group is stored and then sent to the group listeners, so the caller learns of
        // it there, not from this return value.
        if ((refresh || group == null) && s != null && groupId != null) {
            request("group", json("gid", groupId), (code, reply) -> {
                if (code == 0 && reply.has("group")) {
                    GroupInfo fresh = gson.fromJson(reply.get("group"), GroupInfo.class);
                    s.putGroup(fresh);
                    notifyGroupInfoUpdate(Collections.singletonList(fresh));
                }
            });
        }
        return group;
    }

    /** The kept member uids of a group; fetched from the server when asked. */
    public List<String> getGroupMembers(String groupId, boolean refresh) {
        MessageStore s = store;
        if (s == null || groupId == null) {
            return new ArrayList<>();
        }
        // getMembers is used without a null check, so the store has to return a list, possibly
        // empty.
        List<String> members = s.getMembers(groupId);
        // An empty kept list also triggers a fetch, so a group with no kept members asks the
        // server on every call.
        if (refresh || members.isEmpty()) {
            request("members", json("gid", groupId), (code, reply) -> {
                if (code == 0 && reply.has("members")) {
                    // The TypeToken subclass keeps List<String> at runtime, so Gson builds a list
                    // of strings.
                    onGroupMembersUpdate(groupId, gson.fromJson(reply.get("members"), new TypeToken<List<String>>() {
                    }.getType()));
                }
            });
        }
        return members;
    }

    public void onGroupMembersUpdate(String groupId, List<String> members) {
        MessageStore s = store;
        // A null list leaves the kept members as they were.
        if (s != null && members != null) {
            s.setMembers(groupId, members);
        }
    }

    /** The groups the user is in, from the server (kept locally too). */
    public void getRequestGroupList(GeneralCallback2 callback) {
        // Captured before the request, so the groups go into the store that was open when they
        // were asked for.
        MessageStore s = store;
        request("groups", new JsonObject(), (code, reply) -> {
            // A failure and a missing store both go to onFail; with no store and code 0, onFail
            // gets 0.
            if (code != 0 || s == null) {
                mainHandler.post(() -> callback.onFail(code));
                return;
            }
            List<GroupInfo> groups = gson.fromJson(reply.get("groups"), new TypeToken<List<GroupInfo>>() {
            }.getType());
            // Each group is stored, but the group listeners are not told; only the callback gets
            // the list.
            for (GroupInfo g : groups) {
                s.putGroup(g);
            }
            mainHandler.post(() -> callback.onSuccess(groups));
        });
    }

    private void notifyGroupInfoUpdate(List<GroupInfo> groups) {
        mainHandler.post(() -> {
            for (OnGroupInfoUpdateListener l : groupListeners) {
                l.onGroupInfoUpdate(groups);
            }
        });
    }

    // ---- blacklist

    public void getBlackList(GeneralListCallback callback) {
        MessageStore s = store;
        request("blacklist", new JsonObject(), (code, reply) -> {
            if (code != 0 || s == null) {
                mainHandler.post(() -> callback.onFail(code));
                return;
            }
            List<String> uids = gson.fromJson(reply.get("uids"), new TypeToken<List<String>>() {
            }.getType());
            // The whole list is handed to the store before the callback runs on the main thread.
            s.setBlackList(uids);
            mainHandler.post(() -> callback.onSuccess(uids));
        });
    }

    /** Blocks (black true) or unblocks a user on the server; the local list follows on success. */
    public void setBlackList(String uid, boolean black, long timestamp, GeneralCallback callback) {
        MessageStore s = store;
        JsonObject body = json("uid", uid);
        body.addProperty("black", black);
        request("black", body, (code, reply) -> {
            // The local entry changes only on success, and only in the store that was open when
            // the call was made.
            if (code == 0 && s != null) {
                s.setBlack(uid, black);
            }
            // callback may be null; the store update still happens.
            if (callback != null) {
                mainHandler.post(() -> {
                    if (code == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(code);
                    }
                });
            }
        });
    }

    // ---- conversations

    public ConversationInfo getConversation(Conversation conversation) {
        MessageStore s = store;
        // With no store or no kept row, a fresh ConversationInfo holding just the conversation
        // comes back, so this never returns null.
        ConversationInfo info = s == null ? null : s.getConversation(conversation);
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
        }
        return info;
    }

    /** The kept conversations of these types and lines (all when null): pinned first, then newest. */
    public List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        MessageStore s = store;
        // With no store this returns an empty list, not null.
        return s == null ? new ArrayList<>() : s.getConversations(types, lines);
    }

    public void insertConversationToConverationList(int type, String target, int line, long timestamp) {
        MessageStore s = store;
        if (s != null) {
            // An unknown type int becomes Single through ConversationType.type.
            s.insertConversation(new Conversation(Conversation.ConversationType.type(type), target, line), timestamp);
        }
    }

    public void setConversationTop(Conversation conversation, boolean top) {
        MessageStore s = store;
        if (s != null) {
            // top is stored as 1 or 0.
            s.updateConversation(conversation, "top", top ? 1 : 0);
        }
    }

    public void setConversationDraft(Conversation conversation, String draft) {
        MessageStore s = store;
        if (s != null) {
            s.updateConversation(conversation, "draft", draft);
        }
    }

    public void removeConversation(Conversation conversation, boolean clearMsg) {
        MessageStore s = store;
        if (s == null) {
            return;
        }
        s.removeConversation(conversation, clearMsg);
        // Clear listeners are told only when messages were removed; dropping just the row is
        // silent.
        if (clearMsg) {
            mainHandler.post(() -> {
                for (OnClearMessageListener l : clearListeners) {
                    l.onClearMessage(conversation);
                }
            });
        }
    }

    public void clearUnreadStatus(Conversation conversation) {
        clearUnreadStatusNoNotify(conversation, true);
    }

    public void clearUnreadStatusNoNotify(Conversation conversation, boolean clear) {
        MessageStore s = store;
        // With clear false nothing happens; otherwise the unread column goes to 0 and no listener
        // is told.
        if (s != null && clear) {
            s.updateConversation(conversation, "unread", 0);
        }
    }

    // ---- messages

    /** Kept messages of the conversation around the one with server id uid (see MessageStore). */
    public List<Message> getMessagesByUid(Conversation conversation, long uid, boolean before, int count, String withUser) {
        MessageStore s = store;
        return s == null ? new ArrayList<>() : s.getMessages(conversation, uid, before, count, withUser);
    }

    /** Up to count messages before the one with server id uid (0: the newest), from the server's history. */
    public void getRemoteMessages(Conversation conversation, long uid, int count, GetRemoteMessageCallback callback) {
        MessageStore s = store;
        JsonObject body = new JsonObject();
        // Gson writes the conversation's fields, with the type as its enum name.
        body.add("conv", gson.toJsonTree(conversation));
        body.addProperty("before", uid);
        body.addProperty("count", count);
        request("history", body, (code, reply) -> {
            if (code != 0 || s == null) {
                mainHandler.post(() -> callback.onFail(code));
                return;
            }
            List<Message> messages = new ArrayList<>();
            // A message is stored only if its content persists, but every message goes to the
            // callback.
            for (JsonElement e : reply.getAsJsonArray("messages")) {
                Message m = fromWire(e.getAsJsonObject());
                if (persistFlag(m.content) != PersistFlag.No_Persist) {
                    // touchConversation is not called, so history fetches move neither the
                    // conversation's time nor its unread count.
                    s.insertMessage(m);
                }
                messages.add(m);
            }
            mainHandler.post(() -> callback.onSuccess(messages));
        });
    }

    /** Keeps a message made on this device (a voice placeholder, a notice); returns it with its id. */
    public Message insertMessage(Message message, boolean notify) {
        MessageStore s = store;
        // A serverTime of 0 means unset, so the local clock fills it and the message still sorts
        // by time.
        if (message.serverTime == 0) {
            message.serverTime = System.currentTimeMillis();
        }
        if (s != null) {
            s.insertMessage(message);
            // false: a message made on this device never raises the unread count.
            s.touchConversation(message.conversation, message.serverTime, false);
        }
        if (notify) {
            notifyMessageUpdate(message);
        }
        return message;
    }

    public void updateMessageStatusSendFail(Message message, boolean notify) {
        // The status is set in memory even when the message is not stored.
        message.status = MessageStatus.Send_Failure;
        MessageStore s = store;
        // messageId > 0 means the message was stored; an unstored message changes only in memory
        // and for listeners.
        if (s != null && message.messageId > 0) {
            s.updateMessage(message);
        }
        if (notify) {
            notifyMessageUpdate(message);
        }
    }

    public void deleteMessage(Message message) {
        MessageStore s = store;
        if (s != null) {
            // No listener is told of the deletion.
            s.deleteMessage(message);
        }
    }

    /** Deletes the conversation's kept messages older than the given time (the config's keep time). */
    public int deleteMessagesBefore(Conversation conversation, long timestamp) {
        MessageStore s = store;
        // Returns the store's count, or 0 with no store.
        return s == null ? 0 : s.deleteMessagesBefore(conversation, timestamp);
    }

    /** Deletes the kept messages of these users (their data is to be forgotten). */
    public void deleteMessagesOfUsers(List<String> uids) {
        MessageStore s = store;
        if (s != null) {
            s.deleteMessagesOf(uids);
        }
    }

    private void notifyMessageUpdate(Message message) {
        mainHandler.post(() -> {
            for (OnMessageUpdateListener l : updateListeners) {
                l.onMessageUpdate(message);
            }
        });
    }

    /**
     * Sends a message: kept at once as Sending (onPrepare), then Sent with its server id and time
     * (onSuccess), or Send_Failure with the server's code (onFail). A failed share also goes to the
     * server-event listeners, which tell the user why.
     */
    public void sendMessage(Message message, SendMessageCallback callback) {
        MessageStore s = store;
        // Sender, direction, status and a local time are set before storing, so the Sending row
        // and the onPrepare values match.
        message.sender = userId;
        message.direction = MessageDirection.Send;
        message.status = MessageStatus.Sending;
        message.serverTime = System.currentTimeMillis();
        // Computed once and reused after the reply, so a message is either both inserted and
        // updated, or neither.
        boolean persist = persistFlag(message.content) != PersistFlag.No_Persist;
        if (s != null && persist) {
            s.insertMessage(message);
            s.touchConversation(message.conversation, message.serverTime, false);
        }
        mainHandler.post(() -> {
            if (callback != null) {
                // messageId is whatever insertMessage left on the message; with no store or a
                // No_Persist content it stays as it came in.
                callback.onPrepare(message.messageId, message.serverTime);
            }
            for (OnSendMessageListener l : sendListeners) {
                l.onSendPrepare(message, message.serverTime);
            }
        });
        JsonObject body = new JsonObject();
        // toWire runs after the insert, so the sent JSON carries the local serverTime and whatever
        // messageUid the message had before the reply.
        body.add("msg", toWire(message));
        request("send", body, (code, reply) -> {
            if (code == 0) {
                // On success the server's uid and ts replace the local values; the reply must hold
                // both keys, or getAsLong has nothing to read and throws.
                message.messageUid = reply.get("uid").getAsLong();
                message.serverTime = reply.get("ts").getAsLong();
                message.status = MessageStatus.Sent;
            } else {
                message.status = MessageStatus.Send_Failure;
            }
            // The new status is written on the reply thread, before the main-thread callbacks run.
            if (s != null && persist) {
                s.updateMessage(message);
            }
            mainHandler.post(() -> {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(message.messageUid, message.serverTime);
                    }
                    for (OnSendMessageListener l : sendListeners) {
                        l.onSendSuccess(message);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                    for (OnSendMessageListener l : sendListeners) {
                        l.onSendFail(message, code);
                    }
                    // Only a share that fails with a positive code reaches the info listeners;
                    // zero or negative codes stay with the send callbacks.
                    if (message.content instanceof ShareMessageContent && code > 0) {
                        for (OnReceiveInfoUpdateListener l : infoListeners) {
                            l.onShareMessageSendFailure(code, message.conversation.target, message.conversation.type.getValue());
                        }
                    }
                }
            });
        });
    }

    /** A voice message whose file is already uploaded (remoteUrl set) goes like any other. */
    public void sendAudioMessage(Message message, SendMessageCallback callback) {
        // Takes the same path as sendMessage; nothing here uploads the file.
        sendMessage(message, callback);
    }

    // ---- the wire form of a message

    private JsonObject toWire(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.messageUid);
        o.add("conv", gson.toJsonTree(m.conversation));
        o.addProperty("from", m.sender);
        if (m.toUsers != null) {
            o.add("to", gson.toJsonTree(m.toUsers));
        }
        // encode() may return null or a payload without bytes; then no data key is sent, and ctype
        // still comes from contentType.
        MessagePayload payload = m.content.encode();
        o.addProperty("ctype", contentType(m.content));
        if (payload != null && payload.binaryContent != null) {
            // NO_WRAP keeps the Base64 on one line; fromWire decodes with the same flag.
            o.addProperty("data", Base64.encodeToString(payload.binaryContent, Base64.NO_WRAP));
        }
        // extra travels beside the payload, not inside it, so every content type carries it the
        // same way.
        if (m.content.extra != null) {
            o.addProperty("extra", m.content.extra);
        }
        o.addProperty("ts", m.serverTime);
        return o;
    }

    /**
     * A message from the server. A private conversation is named by the peer, so a message that
     * another user sent is filed under its sender.
     */
    private Message fromWire(JsonObject o) {
        Message m = new Message();
        m.messageUid = o.get("uid").getAsLong();
        // Gson reads conv's type by its enum name, the same way toWire writes it.
        m.conversation = gson.fromJson(o.get("conv"), Conversation.class);
        m.sender = o.get("from").getAsString();
        if (o.has("to")) {
            m.toUsers = gson.fromJson(o.get("to"), String[].class);
        }
        boolean mine = TextUtils.equals(m.sender, userId);
        // Example: user A gets a single-chat message from B that names target A; the target
        // becomes B, so the message files under B's conversation. A's own messages keep the target
        // the server sent.
        if (!m.conversation.isGroup() && !mine) {
            m.conversation.target = m.sender;
        }
        // A missing data key gives null bytes, which decodeContent passes on to the content's
        // decode.
        byte[] data = o.has("data") ? Base64.decode(o.get("data").getAsString(), Base64.NO_WRAP) : null;
        m.content = decodeContent(o.get("ctype").getAsInt(), data);
        m.content.extra = o.has("extra") ? o.get("extra").getAsString() : null;
        // The group check must come first, since a group notice is also a
        // NotificationMessageContent. A group notice is fromSelf when the operator o is the
        // current user, whoever sent it; other notices go by the sender.
        if (m.content instanceof GroupNotificationMessageContent) {
            ((GroupNotificationMessageContent) m.content).fromSelf = TextUtils.equals(((GroupNotificationMessageContent) m.content).o, userId);
        } else if (m.content instanceof NotificationMessageContent) {
            ((NotificationMessageContent) m.content).fromSelf = mine;
        }
        m.direction = mine ? MessageDirection.Send : MessageDirection.Receive;
        // Received messages start Unread; the user's own messages start Sent.
        m.status = mine ? MessageStatus.Sent : MessageStatus.Unread;
        m.serverTime = o.get("ts").getAsLong();
        return m;
    }

    // ---- what the server pushes

    private void handlePush(MessageStore s, JsonObject line) {
        // Any op other than msg and event is ignored.
        String op = line.get("op").getAsString();
        if ("msg".equals(op)) {
            Message m = fromWire(line.getAsJsonObject("msg"));
            boolean isNew = true;
            if (persistFlag(m.content) != PersistFlag.No_Persist) {
                // insertMessage's result decides whether this is new; a message already kept, such
                // as the same push arriving twice, neither touches the conversation nor reaches
                // the listeners.
                isNew = s.insertMessage(m);
                if (isNew) {
                    // The unread count rises only for received messages whose content is
                    // Persist_And_Count; the user's own messages and Persist ones only move the
                    // conversation's time.
                    s.touchConversation(m.conversation, m.serverTime,
                            m.direction == MessageDirection.Receive && persistFlag(m.content) == PersistFlag.Persist_And_Count);
                }
            }
            // No_Persist messages skip the store and are always passed on as new.
            if (isNew) {
                List<Message> list = Collections.singletonList(m);
                // more is optional; when it is absent, hasMore is false.
                boolean hasMore = line.has("more") && line.get("more").getAsBoolean();
                mainHandler.post(() -> {
                    for (OnReceiveMessageListener l : receiveListeners) {
                        // Each push delivers a list of one message.
                        l.onReceiveMessage(list, hasMore);
                    }
                });
            }
        } else if ("event".equals(op)) {
            handleEvent(line);
        }
    }

    private void handleEvent(JsonObject line) {
        String kind = line.get("kind").getAsString();
        // Events without an id pass an empty string to the listeners, not null.
        String id = line.has("id") ? line.get("id").getAsString() : "";
        Log.e("OneMTIM", "server event " + kind + " " + id);
        if ("kick".equals(kind)) {
            // Logged in elsewhere (or removed by the server): no reconnect with this session.
            LongLink current = link;
            if (current != null) {
                current.close();
            }
            // -7 rather than -2 marks a session ended from the server side; userId, token and
            // store are left as they were.
            notifyConnectionStatus(-7);
            return;
        }
        // The same event goes to every info listener, each one through the switch.
        mainHandler.post(() -> {
            for (OnReceiveInfoUpdateListener l : infoListeners) {
                switch (kind) {
                    case "join":
                        l.onReceiveJoinGroup(id);
                        break;
                    case "quit":
                        l.onReceiveQuitGroup(id);
                        break;
                    case "members":
                        l.onReceivePullGroupMember(id);
                        break;
                    case "ban":
                        l.onBannedStatus(id);
                        break;
                    case "info":
                        // info events must carry an int type key, which is read on the main thread
                        // inside the loop.
                        l.onReceiveInfoUpdate(line.get("type").getAsInt(), id);
                        break;
                    default:
                        Log.e("OneMTIM", "unknown server event " + kind);
                }
            }
        });
    }
}

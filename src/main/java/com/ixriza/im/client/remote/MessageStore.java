/*
 * Stores one user's chat data in a SQLite file named from the uid. Its methods are synchronized on
 * this store, so callers on different threads run one at a time. Conversations are rows keyed by
 * type, target and line, and messages refer to their conversation by the same three columns. Each
 * message has a local id and a server uid, which is 0 until the server assigns one. Message
 * content becomes a type number and bytes through ChatManager when written, and is decoded back
 * through it when read. Users and groups are kept as Gson JSON text keyed by id, and reading a
 * conversation also fetches its newest message through getMessages.
 */
package com.ixriza.im.client.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local copy of one IM user's chat (a SQLite file per user): conversations with their draft,
 * unread count and pin, messages, users, groups with their members, and the blacklist.
 */
class MessageStore extends SQLiteOpenHelper {

    private final Gson gson = new Gson();
    /**
     * Supplies the content type number when writing and decodes stored bytes back into
     * MessageContent when reading.
     */
    private final ChatManager manager;

    MessageStore(Context context, String uid, ChatManager manager) {
        // One database file per uid, at schema version 1.
        super(context, "im_" + uid + ".db", null, 1);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per (type, target, line). draft stays NULL until set, and unread counts received
        // messages.
        db.execSQL("CREATE TABLE conversation(type INTEGER, target TEXT, line INTEGER, ts INTEGER, top INTEGER,"
                + " draft TEXT, unread INTEGER, PRIMARY KEY(type, target, line))");
        // id is local and auto-incremented; uid is the server's id and stays 0 while a message is
        // not yet on the server; ts is the server time.
        db.execSQL("CREATE TABLE message(id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, type INTEGER,"
                + " target TEXT, line INTEGER, sender TEXT, toUsers TEXT, ctype INTEGER, data BLOB, extra TEXT,"
                + " direction INTEGER, status INTEGER, ts INTEGER)");
        // Serves every lookup by conversation, including findByUid's extra match on uid.
        db.execSQL("CREATE INDEX message_conversation ON message(type, target, line, uid)");
        db.execSQL("CREATE TABLE user(uid TEXT PRIMARY KEY, json TEXT)");
        // Named grp because group is an SQL keyword.
        db.execSQL("CREATE TABLE grp(target TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE member(gid TEXT, uid TEXT, PRIMARY KEY(gid, uid))");
        db.execSQL("CREATE TABLE black(uid TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The values come in the order of WHERE_CONV's placeholders, with type given as its numeric
     * value.
     */
    private static String[] key(Conversation c) {
        return new String[]{String.valueOf(c.type.getValue()), c.target, String.valueOf(c.line)};
    }

    private static final String WHERE_CONV = "type=? AND target=? AND line=?";

    // ---- conversations

    /** Adds the conversation if it is new; returns true when it was added. */
    synchronized boolean insertConversation(Conversation c, long ts) {
        ContentValues values = new ContentValues();
        values.put("type", c.type.getValue());
        values.put("target", c.target);
        values.put("line", c.line);
        values.put("ts", ts);
        values.put("top", 0);
        values.put("unread", 0);
        // CONFLICT_IGNORE gives -1 for an existing row and leaves its ts, pin, draft and unread
        // untouched.
        return getWritableDatabase().insertWithOnConflict("conversation", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Any value other than null or a String must be a Number, which is stored as a long. A Boolean
     * would throw ClassCastException, so a pin has to be passed as 1 or 0.
     */
    synchronized void updateConversation(Conversation c, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else {
            values.put(column, ((Number) value).longValue());
        }
        getWritableDatabase().update("conversation", values, WHERE_CONV, key(c));
    }

    /** A received or sent message moves its conversation on (and counts unread when received). */
    synchronized void touchConversation(Conversation c, long ts, boolean unread) {
        // Makes sure the row exists, so the UPDATE below always has a row to change.
        insertConversation(c, ts);
        // MAX keeps the newer time. For example, with ts 100 stored, touching with 90 keeps 100
        // but still adds 1 to unread when unread is true.
        getWritableDatabase().execSQL("UPDATE conversation SET ts=MAX(ts, ?), unread=unread+? WHERE " + WHERE_CONV,
                new Object[]{ts, unread ? 1 : 0, c.type.getValue(), c.target, c.line});
    }

    synchronized void removeConversation(Conversation c, boolean clearMsg) {
        getWritableDatabase().delete("conversation", WHERE_CONV, key(c));
        if (clearMsg) {
            // Messages carry the same three key columns, so the same WHERE clause selects them.
            getWritableDatabase().delete("message", WHERE_CONV, key(c));
        }
    }

    synchronized ConversationInfo getConversation(Conversation c) {
        try (Cursor cursor = getReadableDatabase().query("conversation", null, WHERE_CONV, key(c), null, null, null)) {
            return cursor.moveToFirst() ? conversationInfo(cursor) : null;
        }
    }

    /** The conversations of the given types and lines (all when null), pinned first, newest first. */
    synchronized List<ConversationInfo> getConversations(List<Conversation.ConversationType> types, List<Integer> lines) {
        List<ConversationInfo> list = new ArrayList<>();
        // All rows are read and then filtered in Java, keeping the SQL order. An empty types or
        // lines list matches nothing, unlike null, which matches all.
        try (Cursor cursor = getReadableDatabase().query("conversation", null, null, null, null, null,
                "top DESC, ts DESC")) {
            while (cursor.moveToNext()) {
                ConversationInfo info = conversationInfo(cursor);
                if ((types == null || types.contains(info.conversation.type))
                        && (lines == null || lines.contains(info.conversation.line))) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    private ConversationInfo conversationInfo(Cursor cursor) {
        ConversationInfo info = new ConversationInfo();
        info.conversation = new Conversation(Conversation.ConversationType.type(cursor.getInt(cursor.getColumnIndexOrThrow("type"))),
                cursor.getString(cursor.getColumnIndexOrThrow("target")), cursor.getInt(cursor.getColumnIndexOrThrow("line")));
        info.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        info.isTop = cursor.getInt(cursor.getColumnIndexOrThrow("top")) == 1;
        info.draft = cursor.getString(cursor.getColumnIndexOrThrow("draft"));
        info.unreadCount.unread = cursor.getInt(cursor.getColumnIndexOrThrow("unread"));
        // Each row costs one more query for its newest message. A message still unsent (uid 0)
        // ranks above sent ones in this query, so it is the one returned if any exists.
        List<Message> last = getMessages(info.conversation, 0, true, 1, null);
        info.lastMessage = last.isEmpty() ? null : last.get(0);
        return info;
    }

    // ---- messages

    /** Stores the message and sets its messageId; a received one already kept (same uid) is skipped. */
    synchronized boolean insertMessage(Message m) {
        // Only messages with a server uid are checked for duplicates; local ones (uid 0) are
        // always added.
        if (m.messageUid > 0 && findByUid(m.conversation, m.messageUid) != null) {
            return false;
        }
        // The insert's return value, the new row id or -1 on failure, becomes messageId.
        m.messageId = getWritableDatabase().insert("message", null, messageValues(m));
        return true;
    }

    synchronized void updateMessage(Message m) {
        // Rewrites every column of the row with this local id, so messageId must have come from
        // insertMessage or from a read.
        getWritableDatabase().update("message", messageValues(m), "id=?", new String[]{String.valueOf(m.messageId)});
    }

    synchronized void deleteMessage(Message m) {
        getWritableDatabase().delete("message", "id=?", new String[]{String.valueOf(m.messageId)});
    }

    /** Deletes the conversation's messages older than the given time; returns how many went. */
    synchronized int deleteMessagesBefore(Conversation c, long ts) {
        // The comparison is strict: a message whose ts equals the limit stays.
        return getWritableDatabase().delete("message", WHERE_CONV + " AND ts<?",
                new String[]{String.valueOf(c.type.getValue()), c.target, String.valueOf(c.line), String.valueOf(ts)});
    }

    /** Deletes every message these users sent (their data is to be forgotten). */
    synchronized void deleteMessagesOf(List<String> uids) {
        // Works across every conversation with one delete per uid; an empty list does nothing.
        for (String uid : uids) {
            getWritableDatabase().delete("message", "sender=?", new String[]{uid});
        }
    }

    private Message findByUid(Conversation c, long uid) {
        try (Cursor cursor = getReadableDatabase().query("message", null, WHERE_CONV + " AND uid=?",
                new String[]{String.valueOf(c.type.getValue()), c.target, String.valueOf(c.line), String.valueOf(uid)},
                null, null, null)) {
            return cursor.moveToFirst() ? message(cursor) : null;
        }
    }

    /**
     * Up to count messages of the conversation before (or after) the message with server id uid,
     * oldest first; uid 0 with before means the newest. Messages not yet sent (uid 0) come last.
     */
    synchronized List<Message> getMessages(Conversation c, long uid, boolean before, int count, String withUser) {
        List<String> args = new ArrayList<>();
        Collections.addAll(args, key(c));
        String where = WHERE_CONV;
        if (uid > 0) {
            where += before ? " AND uid>0 AND uid<?" : " AND (uid>? OR uid=0)";
            args.add(String.valueOf(uid));
        }
        if (!TextUtils.isEmpty(withUser)) {
            where += " AND sender=?";
            args.add(withUser);
        }
        // Unsent messages (uid 0) sort after sent ones in ascending order and before them in
        // descending order, then by uid, then by local id. Example: with sent uids 5, 7, 9 and one
        // unsent message, getMessages(c, 9, true, 2, null) selects 7 and 5 and reverses them to
        // [5, 7], while getMessages(c, 5, false, 10, null) gives [7, 9, unsent].
        String order = before ? "CASE uid WHEN 0 THEN 1 ELSE 0 END DESC, uid DESC, id DESC" : "CASE uid WHEN 0 THEN 1 ELSE 0 END, uid, id";
        List<Message> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("message", null, where, args.toArray(new String[0]),
                null, null, order, String.valueOf(count))) {
            while (cursor.moveToNext()) {
                list.add(message(cursor));
            }
        }
        if (before) {
            // The descending query takes the count messages nearest the anchor; reversing them
            // puts the list oldest first.
            Collections.reverse(list);
        }
        return list;
    }

    private ContentValues messageValues(Message m) {
        ContentValues values = new ContentValues();
        values.put("uid", m.messageUid);
        values.put("type", m.conversation.type.getValue());
        values.put("target", m.conversation.target);
        values.put("line", m.conversation.line);
        values.put("sender", m.sender);
        // toUsers is kept as a JSON array string, or NULL when absent.
        values.put("toUsers", m.toUsers == null ? null : gson.toJson(m.toUsers));
        // Content is encoded once. Only its binary part and its extra are stored, alongside the
        // type number from the manager.
        MessagePayload payload = m.content == null ? null : m.content.encode();
        values.put("ctype", manager.contentType(m.content));
        values.put("data", payload == null ? null : payload.binaryContent);
        values.put("extra", m.content == null ? null : m.content.extra);
        // A missing direction is stored as 0 and a missing status as Sent.
        values.put("direction", m.direction == null ? 0 : m.direction.value());
        values.put("status", m.status == null ? MessageStatus.Sent.value() : m.status.value());
        values.put("ts", m.serverTime);
        return values;
    }

    private Message message(Cursor cursor) {
        Message m = new Message();
        m.messageId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        m.messageUid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
        m.conversation = new Conversation(Conversation.ConversationType.type(cursor.getInt(cursor.getColumnIndexOrThrow("type"))),
                cursor.getString(cursor.getColumnIndexOrThrow("target")), cursor.getInt(cursor.getColumnIndexOrThrow("line")));
        m.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
        String to = cursor.getString(cursor.getColumnIndexOrThrow("toUsers"));
        m.toUsers = to == null ? null : gson.fromJson(to, String[].class);
        // The stored type number picks how the bytes are decoded. extra is set afterwards because
        // it is stored in its own column.
        MessageContent content = manager.decodeContent(cursor.getInt(cursor.getColumnIndexOrThrow("ctype")),
                cursor.getBlob(cursor.getColumnIndexOrThrow("data")));
        content.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
        m.content = content;
        m.direction = MessageDirection.direction(cursor.getInt(cursor.getColumnIndexOrThrow("direction")));
        m.status = MessageStatus.status(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        m.serverTime = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        return m;
    }

    // ---- users, groups, members, blacklist (kept as JSON rows)

    synchronized void putUser(UserInfo user) {
        // The whole record replaces any row with the same uid.
        putJson("user", "uid", user.uid, gson.toJson(user));
    }

    synchronized UserInfo getUser(String uid) {
        String json = getJson("user", "uid", uid);
        return json == null ? null : gson.fromJson(json, UserInfo.class);
    }

    synchronized void putGroup(GroupInfo group) {
        putJson("grp", "target", group.target, gson.toJson(group));
    }

    synchronized GroupInfo getGroup(String gid) {
        String json = getJson("grp", "target", gid);
        return json == null ? null : gson.fromJson(json, GroupInfo.class);
    }

    /**
     * In one transaction the old member rows are deleted and the new ones inserted, so the list
     * replaces the old one rather than adding to it. Repeated uids are stored once, and an empty
     * list leaves the group without members.
     */
    synchronized void setMembers(String gid, List<String> uids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("member", "gid=?", new String[]{gid});
            for (String uid : uids) {
                ContentValues values = new ContentValues();
                values.put("gid", gid);
                values.put("uid", uid);
                db.insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    synchronized List<String> getMembers(String gid) {
        return column("SELECT uid FROM member WHERE gid=?", gid);
    }

    synchronized void setBlack(String uid, boolean black) {
        if (black) {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            // Adding an id that is already listed changes nothing.
            getWritableDatabase().insertWithOnConflict("black", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getWritableDatabase().delete("black", "uid=?", new String[]{uid});
        }
    }

    synchronized void setBlackList(List<String> uids) {
        // Clears the table and then adds each uid; an empty list empties the blacklist.
        getWritableDatabase().delete("black", null, null);
        for (String uid : uids) {
            setBlack(uid, true);
        }
    }

    synchronized List<String> getBlackList() {
        return column("SELECT uid FROM black");
    }

    /**
     * Collects the first column of each row, in the order the query returns them; with no args the
     * query gets an empty argument array.
     */
    private List<String> column(String sql, String... args) {
        List<String> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }

    private void putJson(String table, String keyColumn, String key, String json) {
        ContentValues values = new ContentValues();
        values.put(keyColumn, key);
        values.put("json", json);
        // REPLACE removes the row with the same key before inserting the new one.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String getJson(String table, String keyColumn, String key) {
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, keyColumn + "=?",
                new String[]{key}, null, null, null)) {
            // Gives null when no row has this key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The newest server time among kept messages (0 when none): the server sends what came later. */
    synchronized long lastServerTime() {
        // Unsent messages (uid 0) are left out, so only times given by the server count.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(ts) FROM message WHERE uid>0", null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}

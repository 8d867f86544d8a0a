/*
 * Caches the client's conversation list in memory behind one lock. memory() loads the list from
 * ChatManager whenever the loaded flag is off, and every read and change goes through it. Changes
 * go to ChatManager first and are then mirrored in the cached list. Readers get copies, so they
 * can iterate without the lock.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.Config
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.remote.ChatManager

/**
 * The conversation list: the kept conversations (of Config's types and lines) read from the
 * client's store once, then followed in memory as conversations are added, changed or removed.
 */
object DefaultConversationListRepository : ConversationListRepository {

    /** List order, lowest first: pinned last, then by the last activity (reversed for display). */
    object ConversationComparator : Comparator<ConversationInfo> {
        override fun compare(a: ConversationInfo, b: ConversationInfo): Int {
            // In ascending order pinned entries come after unpinned ones, so the reversed display
            // shows them on top.
            if (a.isTop != b.isTop) return if (a.isTop) 1 else -1
            return compareValues(activity(a), activity(b))
        }

        /**
         * A missing last message counts as 0. Example: a timestamp of 100 with a last message at
         * 300 gives 300, which beats an entry at 200 with no message.
         */
        private fun activity(info: ConversationInfo): Long =
            maxOf(info.timestamp, info.lastMessage?.serverTime ?: 0L)
    }

    /**
     * Guards loaded and conversations; memory() must only run while this lock is held.
     */
    private val lock = Any()
    private var loaded = false
    private val conversations = mutableListOf<ConversationInfo>()

    override fun selectConversation(conversationInfo: ConversationInfo) {
        synchronized(lock) {
            // Marks exactly the entries equal to the given conversation and clears every other
            // selection.
            memory().forEach { it.isSelected = it.conversation == conversationInfo.conversation }
        }
    }

    override fun getConversationListFromDB(): List<ConversationInfo> {
        synchronized(lock) {
            // Clearing the flag forces memory() to read the store again before the copy is made.
            loaded = false
            return ArrayList(memory())
        }
    }

    override fun getConversationListFromMem(): List<ConversationInfo> {
        synchronized(lock) {
            return ArrayList(memory())
        }
    }

    /** The list, read from the store when not loaded, the selected conversation still selected. */
    private fun memory(): MutableList<ConversationInfo> {
        if (!loaded) {
            // The selection lives only in memory, so it is carried from the old list into the
            // freshly read one by matching conversation.
            val selected = conversations.firstOrNull { it.isSelected }?.conversation
            val list = ChatManager.Instance().getConversationList(Config.types, Config.getLines())
            list.forEach { it.isSelected = it.conversation == selected }
            conversations.clear()
            conversations.addAll(list)
            loaded = true
        }
        return conversations
    }

    override fun clearUnReadStatus(conversationInfo: ConversationInfo, conversation: Conversation) {
        ChatManager.Instance().clearUnreadStatus(conversation)
        // Only the given instance changes; the totals see the change only if that instance is the
        // list's own entry, which getConversationInfo returns.
        conversationInfo.unreadCount.unread = 0
    }

    override fun removeConversation(conversation: Conversation, clearMsg: Boolean) {
        ChatManager.Instance().removeConversation(conversation, clearMsg)
        synchronized(lock) {
            memory().removeAll { it.conversation == conversation }
        }
    }

    override fun setConversationTop(conversationInfo: ConversationInfo?, conversation: Conversation, isTop: Boolean) {
        ChatManager.Instance().setConversationTop(conversation, isTop)
        conversationInfo?.isTop = isTop
    }

    override fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long): ConversationInfo {
        ChatManager.Instance().insertConversationToConverationList(type, targetId, line, timestamp)
        // Gets the existing list entry when there is one, otherwise reads the conversation from
        // the store; setupConversation then adds it to the list.
        val info = getConversationInfo(Conversation(Conversation.ConversationType.type(type), targetId, line))
        setupConversation(info)
        return info
    }

    override fun getConversationInfo(conversation: Conversation): ConversationInfo {
        synchronized(lock) {
            // The list's own instance is returned, so changes made to it change the cached list.
            memory().firstOrNull { it.conversation == conversation }?.let { return it }
        }
        // When the conversation is not in the list, it is read from the store outside the lock and
        // is not added.
        return ChatManager.Instance().getConversation(conversation)
    }

    /** Puts the conversation into the list (replacing its old entry, still selected if that was). */
    override fun setupConversation(conversationInfo: ConversationInfo) {
        synchronized(lock) {
            val list = memory()
            val index = list.indexOfFirst { it.conversation == conversationInfo.conversation }
            if (index >= 0) {
                // The OR keeps the selection when a fresh, unselected info arrives from the store.
                conversationInfo.isSelected = conversationInfo.isSelected || list[index].isSelected
                list[index] = conversationInfo
            } else {
                list.add(conversationInfo)
            }
        }
    }

    override fun getTotalUnreadCount(): UnreadCount {
        synchronized(lock) {
            return UnreadCount(memory().sumOf { it.unreadCount.unread })
        }
    }

    override fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount {
        synchronized(lock) {
            // Compared by conversation, not by instance, so a fresh copy of the same conversation
            // is still excluded.
            return UnreadCount(memory().filter { it.conversation != conversationInfo.conversation }
                .sumOf { it.unreadCount.unread })
        }
    }

    override fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo? {
        return ChatManager.Instance().getGroupInfo(groupId, refresh)
    }

    override fun deleteMessageWithUserIds(gdprList: List<String>) {
        ChatManager.Instance().deleteMessagesOfUsers(gdprList)
    }

    /** Forgets the list (another account or language); the next read loads it again. */
    override fun clear() {
        synchronized(lock) {
            // Only the flag changes; the old entries stay until the next read, which carries their
            // selection over.
            loaded = false
        }
    }

    /** Erased users: their messages go, and so do private chats with them. */
    override fun handleGdpr(gdprList: List<String>) {
        deleteMessageWithUserIds(gdprList)
        // Filters a copy, so removeConversation can take the lock and change the list for each
        // entry. Group conversations stay, and only the messages of erased users are removed from
        // them.
        val gone = getConversationListFromMem().filter { !it.conversation.isGroup && gdprList.contains(it.conversation.target) }
        gone.forEach { removeConversation(it.conversation, true) }
    }
}

/*
 * Registers itself with ChatManager in init. For each received batch it refreshes the affected
 * conversations in the repository before fanning the batch out to its own listeners, so those
 * listeners read an up-to-date list.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.client.remote.OnAddConversationListener
import com.ixriza.im.client.remote.OnReceiveMessageListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Takes the client's received messages and added conversations, keeps the conversation list in
 * step, and hands the messages on to the chat screens' listeners.
 */
object ConversationHandlerDispatcher : OnReceiveMessageListener, OnAddConversationListener {

    /**
     * Copy-on-write, so a listener may add or remove listeners while a batch is being delivered
     * without disturbing that delivery.
     */
    private val receiveListeners = CopyOnWriteArrayList<OnReceiveMessageListener>()

    fun init() {
        ChatManager.Instance().addOnReceiveMessageListener(this)
        ChatManager.Instance().addAddConversationListener(this)
    }

    fun addOnReceiveMessageListener(listener: OnReceiveMessageListener) {
        if (!receiveListeners.contains(listener)) receiveListeners.add(listener)
    }

    fun removeOnReceiveMessageListener(listener: OnReceiveMessageListener) {
        receiveListeners.remove(listener)
    }

    override fun onReceiveMessage(messages: List<Message>, hasMore: Boolean) {
        val repository = ConversationListRepoFactory.get()
        // Each conversation is refreshed once per batch. Five messages in two conversations give
        // two store reads, and each read replaces that conversation's list entry.
        messages.map { it.conversation }.distinct().forEach {
            repository.setupConversation(ChatManager.Instance().getConversation(it))
        }
        // Listeners run after the repository update, on the thread that called onReceiveMessage.
        receiveListeners.forEach { it.onReceiveMessage(messages, hasMore) }
    }

    override fun onAddConversation(conversation: Conversation) {
        ConversationListRepoFactory.get().setupConversation(ChatManager.Instance().getConversation(conversation))
    }

    fun handleGdpr(gdprList: List<String>) {
        ConversationListRepoFactory.get().handleGdpr(gdprList)
    }

    /** After the process was recycled: the screens' listeners are gone, the list is read again. */
    fun reset() {
        // The repository's clear only marks the list for reloading.
        receiveListeners.clear()
        ConversationListRepoFactory.get().clear()
    }
}

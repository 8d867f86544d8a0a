package com.ixriza.im.chat.repository

import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo

interface ConversationHandler {
    fun init(callback: () -> Unit)
    fun handleConversationChanged(conversationInfo: ConversationInfo, createConversationIfNotExist: Boolean = true)
    fun handleUpdateConversation(conversationInfo: ConversationInfo)
    fun handleAddConversation(conversationInfo: ConversationInfo)
    fun handleConversationRemoved(conversation: Conversation)
    fun handleUserInfoUpdate(userInfoList: List<UserInfo>)
    fun handleGroupInfoUpdate(groupInfoList: List<GroupInfo>)
    fun handleSendStatusChanged(message: Message)
    fun getTotalUnreadCount(): UnreadCount
    fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount
}

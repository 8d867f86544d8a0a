package com.ixriza.im.chat.repository

import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount

interface ConversationListRepository  {
    fun selectConversation(conversationInfo: ConversationInfo)
    fun getConversationListFromDB(): List<ConversationInfo>
    fun getConversationListFromMem(): List<ConversationInfo>
    fun clearUnReadStatus(conversationInfo: ConversationInfo, conversation: Conversation)
    fun removeConversation(conversation: Conversation, clearMsg: Boolean)
    fun setConversationTop(conversationInfo: ConversationInfo?, conversation: Conversation, isTop: Boolean)
    fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long): ConversationInfo
    fun getConversationInfo(conversation: Conversation): ConversationInfo
    fun setupConversation(conversationInfo: ConversationInfo)
    fun getTotalUnreadCount(): UnreadCount
    fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo?
    fun deleteMessageWithUserIds(gdprList: List<String>)
    fun clear()
    fun handleGdpr(gdprList: List<String>)
    fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount
}

package com.ixriza.im.chat.repository

import androidx.lifecycle.LiveData
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo

interface ConversationListDataSource {
    suspend fun init()
    fun getTotalUnreadCount(): Int
    fun getConversationListSync(conversationTypes: List<Conversation.ConversationType>, lines: List<Int>?): List<ConversationInfo>
    fun getConversationListAsync(conversationTypes: List<Conversation.ConversationType>, lines: List<Int>?): LiveData<List<ConversationInfo>>
    fun clearUnreadStatus(conversationInfo: ConversationInfo, conversation: Conversation)
    fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo
    fun removeConversation(conversation: Conversation, clearDbMsg: Boolean)
    fun setConversationTop(conversationInfo: ConversationInfo?, conversation: Conversation, isTop: Boolean)
    fun setupConversation(conversationInfo: ConversationInfo)
    fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long)
    fun getConversationInfo(conversation: Conversation): ConversationInfo
    fun deleteMessageWithUserIds(gdprList: List<String>)
    fun gdprDeleteFriend(uid: String)
}

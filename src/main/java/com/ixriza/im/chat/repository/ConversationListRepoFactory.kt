package com.ixriza.im.chat.repository

object ConversationListRepoFactory {
    fun get(): ConversationListRepository {
        return DefaultConversationListRepository
    }
}

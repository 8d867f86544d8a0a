/*
 * Finds received text messages in the visible range that have no translation yet, requests their
 * translations in one call and writes the results back onto the same UiMessage objects. It then
 * caches the results and posts the batch to translateLiveData. The isTransNetApiing flag on each
 * UiMessage is shared state between overlapping calls: it is set before a message's uid is sent,
 * so a later scroll does not request that uid again. It is cleared on success or failure.
 */
package com.ixriza.im.chat.viewmodels

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixriza.im.chat.cache.TranslationLruCache
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.api.TranslatApi
import com.ixriza.im.chat.net.api.result.TranslationResult
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.client.message.TextMessageContent
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.remote.ChatManager
import kotlinx.coroutines.launch

class TranslateViewModel : ViewModel() {

    val translateLiveData = MutableLiveData<List<UiMessage>>()

    fun autoTranslate(first: Int, end: Int, uiMessages: List<UiMessage>, userId: String, conversation: Conversation?) {
        viewModelScope.launch {
            // Only the shown messages, first..end, are scanned.
            if (uiMessages.isNotEmpty() && first < uiMessages.size && end < uiMessages.size) {
                val messagesUids = mutableListOf<Long>()
                val messagesToTranslate = mutableListOf<UiMessage>()

                // The range is inclusive: first=3, end=5 scans three messages, and first greater
                // than end gives an empty slice.
                uiMessages.slice(first..end).filter {
                    it.message.direction == MessageDirection.Receive && it.message.content is TextMessageContent && TextUtils.isEmpty(it.translationContent)
                }.forEach {
                    // Messages already in flight are still collected, and later posted with this
                    // batch, but their uid is not requested a second time.
                    messagesToTranslate.add(it)
                    if (!it.isTransNetApiing) {
                        messagesUids.add(it.message.messageUid)
                        it.isTransNetApiing = true
                    }
                }

                // If every candidate is already in flight, no request is made.
                if (messagesUids.isNotEmpty()) {
                    doTranslateRequest(userId, conversation, messagesUids, messagesToTranslate)
                }
            }
        }
    }

    /**
     * Auto translation
     */
    private fun doTranslateRequest(
        userId: String,
        conversation: Conversation?,
        messagesUids: MutableList<Long>,
        messagesToTranslate: MutableList<UiMessage>
    ) {
        TranslatApi.transientd(ChatManager.getgContext(), userId, conversation, messagesUids, object : Callback<TranslationResult> {

            override fun onSuccess(translationResult: TranslationResult?) {
                // Clears the flag for the requested uids before reading results, so a message
                // missing from the response can be requested again later.
                messagesToTranslate.filter { it.message.messageUid in messagesUids }.forEach { it.isTransNetApiing = false }
                translationResult?.messageList?.let { messages ->
                    if (messages.isNotEmpty()) {
                        for (tm in messages) {
                            val uiMesage = messagesToTranslate.find { it.message.messageUid == tm.mid }
                            uiMesage?.let {
                                uiMesage.isTransNetApiing = false
                                // Empty translated text leaves translationContent empty, so a
                                // later autoTranslate picks the message up again.
                                if (!TextUtils.isEmpty(tm.content)) {
                                    uiMesage.translationStatus = 3
                                    uiMesage.translationContent = (tm.content)
                                    // Add to LruCache
                                    TranslationLruCache.getInstance().addTranslationContent(uiMesage, tm)
                                }
                            }
                        }
                        // Posts the whole collected list, including messages that got no result; a
                        // null or empty messageList posts nothing.
                        translateLiveData.postValue(messagesToTranslate)
                    }
                }
            }

            override fun onFailure(code: String, message: String) {
                resetTranslateStatus()
            }

            override fun onServerFailure(serverErrorCode: String, message: String) {
                resetTranslateStatus()
            }

            // Clears the flag on every collected message so each can be requested again on the
            // next scan.
            private fun resetTranslateStatus() {
                for (i in messagesToTranslate.indices) {
                    messagesToTranslate[i].isTransNetApiing = false
                }
            }
        })
    }
}

/*
 * Keeps translated message content in memory, grouped by conversation target. The LruCache maps
 * each target to a HashMap from message uid to translation, so eviction drops a whole
 * conversation's translations at once. The holder-class singleton builds the cache once, and clear
 * swaps in an empty cache of the same capacity.
 */
package com.ixriza.im.chat.cache;

import android.util.Log;
import android.util.LruCache;

import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;

import java.util.HashMap;

public class TranslationLruCache {
    private int mTotalSize;

    private static final class SingletonHolder {
        private static final TranslationLruCache INSTANCE = new TranslationLruCache();
    }

    public static TranslationLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TranslationLruCache() {
        mTotalSize = (int) Runtime.getRuntime().totalMemory();
        // sizeOf is not overridden, so LruCache counts entries and the limit is totalMemory/5
        // conversations, not bytes; for example, 200,000,000 bytes allows 40,000 targets.
        mLruCache = new LruCache<>(mTotalSize / 5);
    }

    private LruCache<String, HashMap<Long, TranslationResult.TranslationContent>> mLruCache;

    public void addTranslationContent(UiMessage msg, TranslationResult.TranslationContent translationContent) {
        // Any exception, such as one from a null message or conversation, is logged and swallowed,
        // so the translation is simply not stored; the lookup below likewise returns null in that
        // case.
        try {
            HashMap<Long, TranslationResult.TranslationContent> translation = mLruCache.get(msg.message.conversation.target);
            if (translation != null) {
                translation.put(msg.message.messageUid, translationContent);
            } else {
                translation = new HashMap<>();
                translation.put(msg.message.messageUid, translationContent);
                mLruCache.put(msg.message.conversation.target, translation);
            }
        } catch (Throwable e) {
            Log.e("OneMTIM", "addTranslationContent exception");
        }
    }

    public TranslationResult.TranslationContent getTranslationContent(UiMessage msg) {
        TranslationResult.TranslationContent translationContent = null;
        try {
            HashMap<Long, TranslationResult.TranslationContent> translation = mLruCache.get(msg.message.conversation.target);
            if (translation != null) {
                translationContent = translation.get(msg.message.messageUid);
            }
        } catch (Throwable e) {
            Log.e("OneMTIM", "getTranslationContent exception");
        }
        return translationContent;
    }

    public void clear() {
        if (mLruCache != null) {
            mLruCache = null;
        }
        mLruCache = new LruCache<>(mTotalSize / 5);
    }

}

/*
 * Memoizes one parsed text per share message in an LRU cache of 500 entries, all held by one
 * shared instance, under the key target + "_" + messageUid.
 */
package com.ixriza.im.chat.cache;

import android.util.LruCache;

/**
 * The game's parsed text of share messages, by conversation target and message uid.
 */
public class ShareParseLruCache {

    private static final ShareParseLruCache INSTANCE = new ShareParseLruCache();

    private final LruCache<String, String> cache = new LruCache<>(500);

    public static ShareParseLruCache getInstance() {
        return INSTANCE;
    }

    public String getSharePareseContent(String target, long messageUid) {
        return cache.get(target + "_" + messageUid);
    }

    public void addSharePareseContent(String target, long messageUid, String content) {
        // Android's LruCache throws on a null value, so null content is never stored; entries
        // without a target are skipped as well.
        if (target != null && content != null) {
            cache.put(target + "_" + messageUid, content);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}

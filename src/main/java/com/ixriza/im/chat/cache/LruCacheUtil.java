/*
 * One LRU cache of decoded bitmaps keyed by file path, capped by byte size. Each call builds a
 * fresh NinePatchDrawable over the cached bitmap and its chunk.
 */
package com.ixriza.im.chat.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.LruCache;

import com.ixriza.im.client.remote.ChatManager;

import java.io.File;

/** Downloaded VIP chat bubbles (nine-patch PNGs), decoded once and kept by path. */
public class LruCacheUtil {

    private static final LruCacheUtil INSTANCE = new LruCacheUtil();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are sized by their bitmap's byte count, so the 8 MiB cap counts memory, not
            // entries. A 100x50 ARGB_8888 bubble weighs 20,000 bytes.
            return value.getByteCount();
        }
    };

    public static LruCacheUtil getInstance() {
        return INSTANCE;
    }

    /** The bubble at path, or null when the file is missing or not a compiled nine-patch. */
    public NinePatchDrawable getNinePatchDrawable(String path) {
        // The file check runs before the cache lookup, so a deleted file returns null even while
        // its bitmap is still cached.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            cache.put(path, bitmap);
        }
        // A bitmap decoded from a plain PNG carries no nine-patch chunk, so no drawable is made.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            return null;
        }
        // An empty Rect gives zero padding.
        return new NinePatchDrawable(ChatManager.getgContext().getResources(), bitmap, chunk, new Rect(), null);
    }
}

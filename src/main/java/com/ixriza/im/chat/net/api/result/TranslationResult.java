/*
 * Each entry pairs a message id, mid, with the content returned for it; the list may be null.
 */
package com.ixriza.im.chat.net.api.result;

import java.util.List;

public class TranslationResult {
    public List<TranslationContent> messageList;

    public static class TranslationContent {
        public long mid;
        public String content;
    }
}

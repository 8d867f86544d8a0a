/*
 * Loads the word list once with init, then replaceSensitiveWord masks every case-insensitive
 * occurrence of any word. Words match as substrings, not as whole words.
 */
package com.ixriza.im.chat.sensitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The sensitive-word list (a properties file: each key is a word) and its masking with '*'.
 */
public class SensitiveManager {

    private static final SensitiveManager INSTANCE = new SensitiveManager();
    /**
     * Volatile and always replaced whole, never changed in place, so a reader sees either the old
     * list or the new one.
     */
    private volatile List<String> words = Collections.emptyList();

    public static SensitiveManager getInstance() {
        return INSTANCE;
    }

    /** Loads the list; a missing or unreadable file leaves the list empty. */
    public void init(String path) {
        Properties properties = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (IOException e) {
            words = Collections.emptyList();
            return;
        }
        List<String> list = new ArrayList<>();
        for (String word : properties.stringPropertyNames()) {
            if (!word.trim().isEmpty()) {
                // Trimmed and lowercased with the root locale, so matching ignores case; blank
                // keys are dropped.
                list.add(word.trim().toLowerCase(Locale.ROOT));
            }
        }
        // Longest first, so a word is masked whole before any word inside it.
        list.sort((a, b) -> b.length() - a.length());
        words = list;
    }

    public String replaceSensitiveWord(String text) {
        if (text == null || words.isEmpty()) {
            return text;
        }
        StringBuilder result = new StringBuilder(text);
        // Lowercased one char at a time, so positions in it match positions in text.
        StringBuilder lowerBuilder = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            lowerBuilder.append(Character.toLowerCase(text.charAt(k)));
        }
        String lower = lowerBuilder.toString();
        for (String word : words) {
            // Each next search starts after the previous match, so matches of one word never
            // overlap. Example: the word "ab" in "xABab" masks positions 1-2 and 3-4, giving
            // "x****".
            for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + word.length())) {
                for (int j = i; j < i + word.length(); j++) {
                    // Masking writes only to result, so lower stays unchanged and later words
                    // still find text that is already masked.
                    result.setCharAt(j, '*');
                }
            }
        }
        return result.toString();
    }
}

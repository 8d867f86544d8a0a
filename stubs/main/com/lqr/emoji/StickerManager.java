package com.lqr.emoji;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for LQREmojiLibrary's StickerManager (com.lqr.emoji, not served by any registry): it
 * keeps the folders of the sticker packs downloaded so far.
 */
public class StickerManager {

    private static final StickerManager INSTANCE = new StickerManager();
    private final List<File> packs = new ArrayList<>();

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onNewEmotionDownloaded(String folder) {
        File dir = new File(folder);
        if (dir.isDirectory() && !packs.contains(dir)) {
            packs.add(dir);
        }
    }

}

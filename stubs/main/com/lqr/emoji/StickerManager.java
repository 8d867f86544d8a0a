package com.lqr.emoji;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for LQREmojiLibrary's StickerManager (com.lqr.emoji, not served by any registry): it
 * keeps the folders of the sticker packs downloaded so far and lists their pictures.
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

    /** The picture named name (name.png or name.gif) in a downloaded pack, or null. */
    public synchronized File findEmoji(String name) {
        for (File pack : packs) {
            for (String ext : new String[]{".png", ".gif"}) {
                File file = new File(pack, name + ext);
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }

    /** The pictures (.png, .gif) of the downloaded packs, pack by pack, by name. */
    public synchronized List<File> getStickers() {
        List<File> stickers = new ArrayList<>();
        for (File pack : packs) {
            File[] files = pack.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".gif"));
            if (files != null) {
                java.util.Arrays.sort(files);
                stickers.addAll(java.util.Arrays.asList(files));
            }
        }
        return stickers;
    }
}

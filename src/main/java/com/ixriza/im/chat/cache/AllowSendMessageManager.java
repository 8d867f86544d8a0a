/*
 * Copies three chat config values into SpManager preferences and holds no state of its own;
 * readers get the rules from SpManager.
 */
package com.ixriza.im.chat.cache;

import com.ixriza.im.chat.net.api.result.ConfigResult;

/**
 * Keeps the config's rules on who may send: the lowest level for text, whether voice is on and the
 * lowest level for voice.
 */
public class AllowSendMessageManager {

    private static final AllowSendMessageManager INSTANCE = new AllowSendMessageManager();

    public static AllowSendMessageManager getInstance() {
        return INSTANCE;
    }

    /** A null config keeps the rules already kept. */
    public void updateAllow(ConfigResult.ChatConfig chatConfig) {
        if (chatConfig == null) {
            return;
        }
        // All three values are overwritten from this config, and none is merged with what was
        // stored before.
        SpManager.getInstance().putIntApply(SpManager.KEY_CHAT_TEXT_MINLEVEL, chatConfig.textMinLevel);
        SpManager.getInstance().putIntApply(SpManager.KEY_CHAT_VOICE, chatConfig.voice);
        SpManager.getInstance().putIntApply(SpManager.KEY_CHAT_VOICE_MINLEVEL, chatConfig.voiceMinLevel);
    }
}

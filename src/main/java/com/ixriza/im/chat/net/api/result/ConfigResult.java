/*
 * Gson target for the rspData of the config answer. The field initializers supply the values used
 * when the answer leaves a field out.
 */
package com.ixriza.im.chat.net.api.result;

import java.util.List;

/**
 * The chat config: resource packs, emotion packs, the sensitive-word list, send rules, the user's
 * settings and the server's switches.
 */
public class ConfigResult {
    public ResourceConfig resource;
    public List<Emotion> expressions;
    public String sensitiveWord;
    public ChatConfig chatConfig;
    public UserSetting userSetting;
    /** Bits: 4 VIP level, 2 avatar frame, 1 chat box. */
    public int vipSettingView;
    public int blacklist;
    public int messageReport;
    /**
     * imSwitch and privateChatPreview start at 1, so an answer without them leaves them at 1
     * rather than 0.
     */
    public int imSwitch = 1;
    public int langChannelSwitch;
    public int privateChatPreview = 1;
    public long reportInterval;
    /** Days that messages are kept on the device. */
    public long messageKeepTime;

    public static class ResourceConfig {
        public String avatar;
        public String avatarTheme;
        public String vip;
        public String chat;
    }

    public static class Emotion {
        public String name;
        public String url;
    }

    public static class ChatConfig {
        public int textMinLevel;
        public int voice;
        public int voiceMinLevel;
    }

    public static class UserSetting {
        /**
         * Every setting starts at -1, so a setting the answer omits can be told apart from one
         * sent as 0.
         */
        public int transaction = -1;
        public int voice = -1;
        public int push = -1;
        public int vipLevel = -1;
        public int avatarTheme = -1;
        public int chatTheme = -1;
    }
}

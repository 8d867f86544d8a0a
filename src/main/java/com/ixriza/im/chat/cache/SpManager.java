/*
 * Wraps one private SharedPreferences file named "config" behind a lazily created singleton and
 * prefixes every key with the current game uid, so each user's values stay apart. Writers come in
 * apply and commit forms, and readers return fixed defaults when a key is absent. Callers pass the
 * unprefixed KEY_ constants and getK adds the prefix on both write and read, so the uid must be
 * the same at both times for a value to be found.
 */
package com.ixriza.im.chat.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.client.remote.ChatManager;

public class SpManager {
    public static final String KEY_CONFIG = "config";//config配置
    public static final String KEY_CHAT = "chat";//chat私聊会话
    public static final String KEY_EMOTIONS = "emotions";//表情包缓存
    public static final String KEY_VIP = "vip";//vip配置
    public static final String KEY_SENSITIVE = "sensitiveword";//敏感词汇
    public static final String KEY_CHAT_TEXT_MINLEVEL = "chat_text_minLevel";
    public static final String KEY_CHAT_VOICE = "chat_voice";
    public static final String KEY_CHAT_VOICE_MINLEVEL = "chat_voice_minLevel";
    public static final String SP_KEY_LAST_PREVIEW_CONVERSATION = "last_conversation";//当前预览会话

    public static final String KEY_USERSETTING_TRANSACTION = "setting_transaction";//翻译
    public static final String KEY_USERSETTING_AUDIO = "setting_audio";
    public static final String KEY_USERSETTING_PUSH = "setting_push";
    public static final String KEY_USERSETTING_VIP_LEVEL = "setting_vipLevel";
    public static final String KEY_USERSETTING_VIP_AVATAR_THEME = "setting_vip_avatarTheme";
    public static final String KEY_USERSETTING_VIP_CHAT_THEME = "setting_vip_chatTheme";

    public static final String KEY_CURRENT_CONVERATION_GROUP = "converation_group";//用于标记当前会话是否为群组
    public static final String KEY_CURRENT_CONVERATION_TARGET = "converation_target";//标记当前会话ID
    public static final String KEY_CURRENT_CONVERATION_TYPE = "converation_type";//标记会话类型
    public static final String KEY_CURRENT_CONVERATION_BIZTYPE = "converation_bizType";//标记会话好友类型

    public static final String KEY_DIFF_SERVER_TIME = "diff_server_time";//本地时间与服务器时间间隔

    public static final String KEY_REVIEW_STATUS = "review_status";//审核模式真实值

    public static final String KEY_AVATAR = "avatar";//avatar配置
    public static final String KEY_AVATARTHEME = "avatarTheme";//avatarTheme配置

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a partly constructed instance.
     */
    private volatile static SpManager mInstance;
    private SharedPreferences mSp;

    private SpManager() {
        // Runs on the first getInstance call, so ChatManager's context must already be set by
        // then. The application context is used so the singleton holds no shorter-lived context.
        mSp = ChatManager.getgContext().getApplicationContext().getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
    }

    public static SpManager getInstance() {
        if (mInstance == null) {
            synchronized (SpManager.class) {
                if (mInstance == null) {
                    mInstance = new SpManager();
                }
            }
        }
        return mInstance;
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    /**
     * Writes all five values through one editor and a single apply, so they are stored together;
     * push is not part of this batch.
     */
    public void putIntUserSetting(int transaction, int audio, int vipLevel, int avatarTheme, int chatTheme) {
        mSp.edit().putInt(getK(KEY_USERSETTING_TRANSACTION), transaction)
                .putInt(getK(KEY_USERSETTING_AUDIO), audio)
                .putInt(getK(KEY_USERSETTING_VIP_LEVEL), vipLevel)
                .putInt(getK(KEY_USERSETTING_VIP_AVATAR_THEME), avatarTheme)
                .putInt(getK(KEY_USERSETTING_VIP_CHAT_THEME), chatTheme)
                .apply();
        return;
    }

    public void putStringApply(String key, String value) {
        key = getK(key);
        mSp.edit().putString(key, value)
                .apply();
    }

    public void putStringCommit(String key, String value) {
        key = getK(key);
        mSp.edit().putString(key, value)
                .commit();
    }

    public void putLongApply(String key, long timestamp) {
        key = getK(key);
        mSp.edit().putLong(key, timestamp)
                .apply();
    }

    public void putIntApply(String key, int value) {
        key = getK(key);
        mSp.edit().putInt(key, value)
                .apply();
    }

    public void putBoolean(String key, boolean value) {
        key = getK(key);
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        key = getK(key);
        // Absent keys read as false here, "" in getValue, and -1 in getLongValue and getIntValue;
        // UserSettingManager treats -1 as not stored.
        return mSp.getBoolean(key, false);
    }

    public String getValue(String key) {
        key = getK(key);
        return mSp.getString(key, "");
    }

    public long getLongValue(String key) {
        key = getK(key);
        return mSp.getLong(key, -1);
    }

    public int getIntValue(String key) {
        key = getK(key);
        return mSp.getInt(key, -1);
    }

    private String getK(String key) {
        // Example: a game uid of 42 and key "chat" give the stored key "42_chat".
        return new StringBuffer().append(IMParameter.getInstance().getGameUid()).append("_").append(key).toString();
    }
}

/*
 * Supplies one random UUID per install through a singleton. getUuid looks in memory, then the
 * OMTUUID preferences, then SdCardUtil under UUID_FILE, and only generates a new value if all are
 * empty. Whatever it finds or creates is written to the preferences. The constructor writes the
 * resolved value back through SdCardUtil, so both copies agree.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.SdCardUtil;

import java.util.UUID;

/**
 * 获取 uuid
 */
public class UuidManager {

    public static final String UUID_FILE = "ef7c876f00f3acddd00fa671f52d0b1f";
    private static final String PREFS_NAME = "OMTUUID";
    private static final String UUID_KEY = "UUID";

    private static volatile UuidManager instance;

    private SharedPrefsHelper prefs;
    private Context context;
    private volatile String uuid;

    private UuidManager(Context context) {
        this.context = context;
        // Must be assigned before the next line, because getUuid reads prefs.
        prefs = new SharedPrefsHelper(context, PREFS_NAME);
        // 将当前uuid写入SD卡
        SdCardUtil.saveToSdWithCheck("", UUID_FILE, getUuid(), new SdCardUtil.DefaultEncryptor());
    }

    /**
     * Synchronized, so concurrent first calls cannot each generate a different UUID.
     */
    public synchronized String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = prefs.getString(UUID_KEY);
            if (TextUtils.isEmpty(uuid)) {
                uuid = SdCardUtil.readFromSdWithCheck("", UUID_FILE, new SdCardUtil.DefaultEncryptor());
                if (!TextUtils.isEmpty(uuid)) {
                    // Copies the SD value into preferences, so later launches skip the SD read.
                    prefs.putString2(UUID_KEY, uuid);
                } else {
                    uuid = generateUuid();
                    prefs.putString2(UUID_KEY, uuid);
                }
            }
        }
        return uuid;
    }

    private synchronized String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static UuidManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UuidManager.class) {
                if (instance == null) {
                    instance = new UuidManager(context);
                }
            }
        }
        return instance;
    }

    public String getCachedUuid() {
        // Unlike getUuid, never reads or creates a value; it is null until getUuid has run.
        return uuid;
    }

}

package com.ixriza.sdk.identifier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one named SharedPreferences file opened private by default. Getters without a
 * default use "" for strings, -1 for int, long and float, and false for boolean. Every writer (the
 * methods ending in 2) uses commit, so it blocks until the change is stored and ignores the
 * returned success flag.
 */
class SharedPrefsHelper {

    private SharedPreferences prefs;

    SharedPrefsHelper(Context context, String pName) {
        this(context, pName, Context.MODE_PRIVATE);
    }

    SharedPrefsHelper(Context context, String pName, int mode) {
        this.prefs = context.getSharedPreferences(pName, mode);
    }

    void putString2(String key, String value) {
        // commit, not apply, so a value written here is on disk before the next step runs, at the
        // cost of blocking the caller's thread.
        prefs.edit().putString(key, value).commit();
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    String getString(String key) {
        return getString(key, "");
    }

    void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    int getInt(String key) {
        // A stored -1 and an absent key read the same; use contains to tell them apart.
        return getInt(key, -1);
    }


    void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    long getLong(String key) {
        return getLong(key, -1);
    }

    void putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    float getFloat(String key) {
        return getFloat(key, -1);
    }

    void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    void remove2(String key) {
        prefs.edit().remove(key).commit();
    }

    void clear2() {
        // Removes every key in this file, not just the ones this helper wrote.
        prefs.edit().clear().commit();
    }

    boolean contains(String k) {
        return prefs.contains(k);
    }

    /**
     * Exposes the underlying preferences, for example to register listeners or to batch edits.
     */
    SharedPreferences getPreferences() {
        return prefs;
    }
}

/*
 * Wraps one named SharedPreferences file with typed put and get calls, plus static helpers that
 * find, test and delete the backing XML files under the app data directory. Every write opens its
 * own editor and commits it synchronously, so each put, remove or clear blocks until it is
 * persisted. The one-argument getters supply fixed defaults: "" for strings, -1 for numbers and
 * false for booleans.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Map;

public class SharedPrefUtil {
    /**
     * Set once in the constructor; all instance methods read and write through it.
     */
    private SharedPreferences preferences;

    /**
     * Uses MODE_PRIVATE, so the file is readable only by this app.
     */
    public SharedPrefUtil(Context context,String name) {
        this(context,name,Context.MODE_PRIVATE);
    }

    public SharedPrefUtil(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name,mode);
    }



    public void putString(String key,String value){
        // commit writes synchronously on the calling thread; calling it on the main thread blocks
        // until the write finishes.
        preferences.edit().putString(key,value).commit();
    }

    public String getString(String key,String def){
        return preferences.getString(key,def);
    }

    public String getString(String key){
        return getString(key,"");
    }


    public void putInt(String key,int value){
        preferences.edit().putInt(key,value).commit();
    }

    public int getInt(String key,int def){
        return preferences.getInt(key,def);
    }

    /**
     * The -1 default means a stored -1 can only be told apart from a missing key by calling
     * contains.
     */
    public int getInt(String key){
        return getInt(key,-1);
    }


    public void putLong(String key,long value){
        preferences.edit().putLong(key,value).commit();
    }

    public long getLong(String key,long def){
        return preferences.getLong(key,def);
    }

    public long getLong(String key){
        // As with getInt, -1 doubles as the missing-key value.
        return getLong(key,-1);
    }



    public void putFloat(String key,float value){
        preferences.edit().putFloat(key,value).commit();
    }

    public float getFloat(String key,float def){
        return preferences.getFloat(key,def);
    }

    public float getFloat(String key){
        // Returns -1.0f when the key is absent.
        return getFloat(key,-1.0f);
    }


    public void putBoolean(String key,boolean value){
        preferences.edit().putBoolean(key,value).commit();
    }

    public boolean getBoolean(String key,boolean def){
        return preferences.getBoolean(key,def);
    }

    public boolean getBoolean(String key){
        return getBoolean(key,false);
    }



    /**
     * The returned map is the SharedPreferences snapshot; the values are whatever types were
     * stored.
     */
    public Map<String,?> getAll(){
        return preferences.getAll();
    }


    public void remove(String key){
        preferences.edit().remove(key).commit();
    }

    public void clear(){
        // Removes every key in this file with a single synchronous commit.
        preferences.edit().clear().commit();
    }

    public boolean contains(String key){
        return preferences.contains(key);
    }

    /**
     * Gives direct access, so writes made through it bypass the commit-per-call pattern used here.
     */
    public SharedPreferences getSharePreferences(){
        return preferences;
    }



    /**
     * Builds the path as the app data directory plus "shared_prefs".
     */
    public static File getSharedPreferenceDir(Context context){
        return new File(ContextCompat.getDataDir(context),"shared_prefs");
    }

    /**
     * xmlFileName is the preferences name without the extension; ".xml" is appended here, so
     * "settings" checks shared_prefs/settings.xml.
     */
    public static boolean isSharedPreferencesFileExist(Context context,String xmlFileName){
        File file = new File(getSharedPreferenceDir(context),xmlFileName+".xml");
        return file.exists();
    }

    /**
     * A file that does not exist counts as deleted and returns true; otherwise the result is that
     * of File.delete.
     */
    public static boolean deleteSharedPreferencesFile(Context context,String xmlFileName){
        File file = new File(getSharedPreferenceDir(context),xmlFileName+".xml");
        if(file.exists()){
            return file.delete();
        }else {
            return true;
        }
    }
}

/*
 * Keeps the last successful auth answer for a session id and game uid as Gson JSON in the private
 * SharedPreferences file "config". The key joins session id, game uid, device id and app id.
 * putString writes the record, and getImAuthInfoWithCache reads it back only when the stored
 * session id and game uid equal the requested ones. clean blanks the entry, and since an empty
 * string counts as absent, a cleaned key then reads back as null. The class holds no state, so any
 * instance sees the same data.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

public class ImAuthCache {
    public static final String KEY_CONFIG = "config";

    /**
     * JSON shape of one stored record. Each field maps to a lower-case key, and line and port read
     * back as 0 when their key is missing from the stored JSON.
     */
    public static final class ImAuthInfo{
        @SerializedName("sessionid")
        public String sessionid;
        @SerializedName("gameuid")
        public String gameuid;
        @SerializedName("token")
        public String token;
        @SerializedName("uid")
        public String uid;
        @SerializedName("line")
        public int line;
        /** The long connection's address the auth answer gave, for a connect from the cache. */
        @SerializedName("host")
        public String host;
        @SerializedName("port")
        public int port;

        public void setSessionid(String sessionid){
            this.sessionid = sessionid;
        }

        public void setGameUid(String gameUid){
            this.gameuid = gameUid;
        }

        public void setToken(String token){
            this.token = token;
        }

        public void setUid(String uid){
            this.uid = uid;
        }

        public String getUid(){
            return uid;
        }

        public String getToken(){
            return token;
        }

        public String getSessionid(){
            return sessionid;
        }

        public String getGameUid(){
            return gameuid;
        }

        public int getLine(){
            return line;
        }
    }

    private SharedPreferences getCacheSp(Context context){
        return context.getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String sessionid, String gameuid, String uid, String token, int line, String host, int port){
        SharedPreferences sp = getCacheSp(context);
        ImAuthInfo imAuthInfo = new ImAuthInfo();
        imAuthInfo.setSessionid(sessionid);
        imAuthInfo.setGameUid(gameuid);
        imAuthInfo.setToken(token);
        imAuthInfo.setUid(uid);
        imAuthInfo.line = line;
        imAuthInfo.host = host;
        imAuthInfo.port = port;
        Gson gson = new Gson();
        String s = gson.toJson(imAuthInfo);
        if(IMLogUtil.DEBUG){
            Log.e("OneMTIM","s="+s);
        }
        String sdid = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
        // Key example: session "s1", game uid "g2", device "d3" and app "a4" give "s1_g2_d3_a4".
        // apply writes to disk asynchronously, but a read right after already sees the new
        // in-memory value.
        sp.edit().putString(sessionid+"_"+gameuid+"_"+sdid+"_"+ IMParameter.getInstance().getAppId(), s).apply();
    }

    /**
     * Returns null when nothing is stored for the key, when the stored ids differ from the
     * requested ones, or when reading or parsing throws.
     */
    public ImAuthInfo getImAuthInfoWithCache(Context context, String sessionid, String gameUid){
        try {
            SharedPreferences sp = getCacheSp(context);
            String sdid = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
            String s = sp.getString(sessionid+"_"+gameUid+"_"+sdid+"_"+IMParameter.getInstance().getAppId(), "");
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            Gson gson = new Gson();
            ImAuthInfo imAuthInfo = gson.fromJson(s, ImAuthInfo.class);
            if (TextUtils.equals(imAuthInfo.getSessionid(), sessionid) && TextUtils.equals(imAuthInfo.getGameUid(), gameUid)) {
                return imAuthInfo;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the entry with an empty string through a synchronous commit instead of removing
     * the key. An absent or empty entry is left as it is. Every path returns true.
     */
    public boolean clean(Context context, String sessionid, String gameuid){
        try {
            SharedPreferences sp = getCacheSp(context);
            String sdid = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
            String s = sp.getString(sessionid+"_"+gameuid+"_"+sdid+"_"+IMParameter.getInstance().getAppId(), "");
            if (TextUtils.isEmpty(s)) {
                return true;
            }
            sp.edit().putString(sessionid+"_"+gameuid+"_"+sdid+"_"+IMParameter.getInstance().getAppId(), "").commit();

            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
}

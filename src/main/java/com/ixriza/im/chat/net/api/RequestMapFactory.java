/*
 * Builds the signed JSON body that the APIs here post. genMap encodes the caller's business fields
 * into one reqdata value and lays it over common fields: platform, app id, time, nonce, package,
 * language, and the ids from extraParameters. It then signs the whole map with SdkHttpUtil and
 * adds the result as sign. getLang and getDeviceLanguage pick the language sent with each request.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/***
 * 网络请求参数封装
 */
public class RequestMapFactory {

    /***
     * 请求公共参数map
     * @param context
     * @return
     */
    public static Map<String, Object> extraParameters(Context context) {
        // Values are read on every call, so a new session id, game uid or server id shows up in
        // the next request built.
        Map<String, Object> map = new HashMap<>();
        map.put("sessionid", IMParameter.getInstance().getSessionId());
        map.put("gameuid", IMParameter.getInstance().getGameUid());
        map.put("serverid", IMParameter.getInstance().getServerid());
        map.put("clientversion", IMParameter.IM_VERSION);
        map.put("originalid", IxriZaIdentifier.getInstance(context).getSdId());
        map.put("deviceid",IxriZaIdentifier.getInstance(context).getDeviceId());
        map.put("gameversion", IMParameter.getInstance().getGameVersion());
        return map;
    }

    /***
     * 生成带签名的请求参数
     * @param context
     * @param mapbody
     * @return
     */
    public static String genMap(Context context, Map<String, Object> mapbody) {
        String body;
        String lang = getLang();
        Map<String, Object> map = new HashMap<>();
        // Null or empty business fields leave the map empty, so reqdata is then the encoding of an
        // empty map.
        if (mapbody != null) {
            try {
                if (!mapbody.isEmpty()) {
                    map.putAll(mapbody);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        body = SdkHttpUtil.encode(map);
        Map<String, Object> extraParameters = extraParameters(context);
        // map is replaced here, so the business fields travel only inside reqdata, never as
        // top-level fields.
        map = new HashMap<>();
        map.put("platform", "android");
        map.put("version", "1.6");
        map.put("appid", IMParameter.getInstance().getAppId());
        map.put("timestamp" , String.valueOf(ServerTimeManager.getInstance().getTimeStamp()));

        Random random = new Random();
        // nextInt(999999) gives a nonce from 0 to 999998, sent as a decimal string.
        int rand = random.nextInt(999999);
        Log.e("OneMITIM","rand="+rand);
        map.put("nonce", String.valueOf(rand));

        map.put("packagename", AppUtil.getPackageName(context));
        map.put("lang", lang);
        map.put("sdid", IxriZaIdentifier.getInstance(context).getSdIdSync());
        // The common ids go in after the fixed fields and before reqdata and securemode, and none
        // of their keys collides with a key written here.
        if (extraParameters != null && !extraParameters.isEmpty()) {
            map.putAll(extraParameters);
        }
        map.put("reqdata", body);
        map.put("securemode", "MD5");
        String sign;
        try {
            // The sign covers every field above, including reqdata and securemode. It is added
            // afterwards, so it is not part of its own input, and if signing throws an empty sign
            // is sent.
            sign = SdkHttpUtil.sign(map);
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }
        map.put("sign", sign);
        return SdkHttpUtil.mapToJsonStr(map);
    }

    /***
     * 获取语言
     * @return
     */
    public static String getLang(){
        // A configured language wins; only an empty or null one falls back to the device language.
        String language = IMParameter.getInstance().getLanguage();
        if(TextUtils.isEmpty(language)){
            language = getDeviceLanguage();
        }
        return language;
    }

    /***
     * 获取设备当前系统语言
     * @return
     */
    public static String getDeviceLanguage(){
        // On API 24 and later the first locale of the system list is used, while earlier versions
        // read the single locale field. If reading throws, the default locale is used instead. The
        // result is the language code alone, for example "en" for en_US, or "" when no locale is
        // found.
        Locale currentLocale;
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            }else{
                currentLocale = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = Locale.getDefault(Locale.Category.DISPLAY);
            }else{
                currentLocale = Locale.getDefault();
            }
        }
        if(currentLocale == null){
            return "";
        }
        return currentLocale.getLanguage();
    }

}

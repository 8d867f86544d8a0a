/*
 * Maps service keys to base URLs for the SDK's HTTP calls, together with a map of short monitor
 * keys and a map of retry hosts. On first use of the class, the static block reads the HTTP
 * environment once, picks one of four default URL sets (DEV, DEBUG, BETA, or any other value), and
 * fills the base and monitor maps from it. init can later overwrite base URLs from host configs,
 * except in DEV, and moves any monitor entry that held a replaced URL along with it. The getters
 * read these process-wide static maps and return an empty string for unknown keys.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sdk http responseData url Manager
 */
public class SdkHttpUrlManager {
    //baseUrl
    public static final String SDK_COMMON = "sdkCommon";                    //sdkCommon
    /**
     * Each service key is both the lookup key in baseUrlMap and the name a host config must carry
     * for init to override it; a config name matches only when it equals one of these strings
     * exactly.
     */
    public static final String USER_CENTER = "userCenter";                  //userCenter
    public static final String PAY = "pay";                                 //pay
    public static final String AD_REPORT = "adReport";                      //adReport
    public static final String PUSH = "push";                               //push
    /**
     * The two H5 defaults end without a trailing slash, unlike the matching COMMUNITY and FAQ
     * bases, so callers appending paths to them get different joins.
     */
    public static final String COMMUNITY_H5 = "communityH5";                //communityH5
    public static final String FAQ_H5 = "faqH5";                            //faqH5
    public static final String GAME_SUPPORT = "gameSupport";                //gameSupport
    public static final String COMMUNITY = "community";                     //community
    public static final String FAQ = "faq";                                 //faq
    public static final String VOICE = "voice";                             //voice
    public static final String BILLING = "billing";                         //billing
    /**
     * Its default is a full page address ending in pay/payment/recharge rather than a host root.
     */
    public static final String PAY_WEB = "pay_web";                         //pay_web
    public static final String AVATAR = "avatar";                           //avatar
    public static final String KAFKA_REPORT = "kafkaReport";                //kafkaReport
    public static final String DATA_REPORT = "dataReport";                //dataReport
    //Monitor url
    public static final String MONITOR_SDK_COMMON = "common";               //common
    public static final String MONITOR_USER_CENTER = "uc";                  //uc
    /**
     * Holds the same text as PAY, but the two live in different maps: in monitorUrlMap this key
     * resolves to the billing base.
     */
    public static final String MONITOR_PAY = "pay";                         //pay
    public static final String MONITOR_PUSH = "push";                       //push
    public static final String MONITOR_GAME_SUPPORT = "event";              //gameSupport
    public static final String MONITOR_COMMUNITY = "co";                    //community
    public static final String MONITOR_FAQ = "cs";                          //faq
    public static final String MONITOR_VOICE = "voice";                     //voice
    public static final String MONITOR_AVATAR = "avatar";                   //avatar

    /**
     * Registered in baseUrlMap only; no monitor alias points at it, so getMonitorUrl with this key
     * returns an empty string.
     */
    public static final String CTK_REPORT = "ctkReport";                   //CtkReport

    /**
     * Seventeen distinct service keys go in here; with capacity 32 and HashMap's default load
     * factor of 0.75 the resize threshold is 24, so the defaults fit without a resize.
     */
    private static HashMap<String, String> baseUrlMap = new HashMap<>(32);
    /**
     * Filled only by init in the non-DEV, non-DEBUG, non-BETA branch; in every other case it stays
     * empty and getRetryBaseUrl returns an empty string.
     */
    private static HashMap<String, String> baseRetryUrlMap = new HashMap<>(32);
    /**
     * Starts with nine aliases; setMonitorUrl can add more, and init rewrites any whose value
     * equals a base URL it replaces.
     */
    private static Map<String, String> monitorUrlMap = new HashMap<>(32);

    /**
     * These defaults are written only in the static block; init changes the map entries, never
     * these fields, so they keep the values chosen for the environment.
     */
    private static String DEFAULT_BASE_SDK_COMMON_URL;                      //default sdk common url
    private static String DEFAULT_BASE_USER_CENTER_URL;                     //default user center url
    private static String DEFAULT_BASE_AD_URL;                              //default AD url
    private static String DEFAULT_BASE_PUSH_URL;                            //default push url
    private static String DEFAULT_BASE_COMMUNITY_H5_URL;                    //default communityH5 url
    private static String DEFAULT_BASE_FAQ_H5_URL;                          //default faqH5 url
    private static String DEFAULT_BASE_GAME_SUPPORT_URL;                    //default gameSupport url
    private static String DEFAULT_BASE_COMMUNITY_URL;                       //default community url
    private static String DEFAULT_BASE_FAQ_URL;                             //default faq url
    private static String DEFAULT_BASE_AVATAR_URL;                          //default avatar url
    private static String DEFAULT_BASE_VOICE_URL;                           //default voice url
    private static String DEFAULT_BASE_BILLING_URL;                         //default billing url
    private static String DEFAULT_BASE_PAY_URL;                             //default pay url
    private static String DEFAULT_BASE_PAY_WEB_URL;                         //default pay web url
    private static String DEFAULT_BASE_KAFKA_REPORT_URL;                         //DEFAULT_BASE_KAFKA_REPORT_URL
    private static String DEFAULT_BASE_DATA_REPORT_URL;                         //DEFAULT_BASE_DATA_REPORT_URL

    private static String DEFAULT_BASE_CTK_REPORT_URL;                         //DEFAULT_BASE_CTK_REPORT_URL

    // Initialize the corresponding URL according to different environment SDK
    static {
        // Read once, when the class is first initialized, so the environment must be set in
        // IxriZaCore before anything touches this class; a later change does not alter these
        // defaults.
        OneMTSDKHttpEnvironment httpEnvironment = IxriZaCore.getHttpEnvironment();
        // Enum values are compared by reference; any value other than DEV, DEBUG or BETA,
        // including null, falls through to the final branch.
        if (httpEnvironment == OneMTSDKHttpEnvironment.DEV) {//dev
            DEFAULT_BASE_SDK_COMMON_URL = "http://apisdkcommondev.gameplatform.example/";
            DEFAULT_BASE_USER_CENTER_URL = "http://apiucdev.appservices.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.gameplatform.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.appservices.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "http://apicosdkdev.gameplatform.example";
            DEFAULT_BASE_FAQ_H5_URL = "http://apicssdkdev.gameplatform.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gameplatform.example/";
            DEFAULT_BASE_COMMUNITY_URL = "http://apicosdkdev.gameplatform.example/";
            DEFAULT_BASE_FAQ_URL = "http://apicssdkdev.gameplatform.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appservices-co.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gameplatform.example/";
            DEFAULT_BASE_BILLING_URL = "http://rechargedebug.gameplatform.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gameplatform.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gameplatform.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gameplatform.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gameplatform.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gameplatform.example/";
        } else if (httpEnvironment == OneMTSDKHttpEnvironment.DEBUG) {//debug
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommondebug.appservices.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucdebug.appservices.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.gameplatform.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.appservices.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkdebug.gameplatform.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkdebug.gameplatform.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gameplatform.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkdebug.gameplatform.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkdebug.gameplatform.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appservices-co.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gameplatform.example/";
            DEFAULT_BASE_BILLING_URL = "http://rechargedebug.gameplatform.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gameplatform.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gameplatform.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gameplatform.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gameplatform.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gameplatform.example/";
        } else if (httpEnvironment == OneMTSDKHttpEnvironment.BETA) {//beta
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommonbeta.appservices.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucbeta.appservices.example/";
            DEFAULT_BASE_AD_URL = "https://adbeta.gameplatform.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushbeta.appservices.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkbeta.gameplatform.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkbeta.gameplatform.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gameplatform.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkbeta.gameplatform.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkbeta.gameplatform.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appservices-co.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gameplatform.example/";
            DEFAULT_BASE_BILLING_URL = "http://paydebug.k8s.gameplatform.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gameplatform.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gameplatform.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gameplatform.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gameplatform.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gameplatform.example/";
        } else {//normal
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommon.appservices.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiuc.appservices.example/";
            DEFAULT_BASE_AD_URL = "https://adapi.gameplatform.example/";
            DEFAULT_BASE_PUSH_URL = "https://api.push.appservices.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdk.gameplatform.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdk.gameplatform.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventnotice.gameplatform.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdk.gameplatform.example/";
            // The only default whose base already carries a path segment (v2), so paths appended
            // to the FAQ key land under it in this environment only.
            DEFAULT_BASE_FAQ_URL = "https://apicssdk.gameplatform.example/v2/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapi.appservices.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileupload.gameplatform.example/";
            DEFAULT_BASE_BILLING_URL = "https://iap.appservices.example/";
            DEFAULT_BASE_PAY_URL = "https://pay.gameplatform.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://pay.gameplatform.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapi.gameplatform.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport.gameplatform.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgapi.gameplatform.example/";
        }

        // Fills every service key from the set chosen above, so getBaseUrl returns a non-empty
        // value for each of these seventeen keys before init runs.
        baseUrlMap.put(SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        baseUrlMap.put(USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        baseUrlMap.put(AD_REPORT, DEFAULT_BASE_AD_URL);
        baseUrlMap.put(PUSH, DEFAULT_BASE_PUSH_URL);
        baseUrlMap.put(COMMUNITY_H5, DEFAULT_BASE_COMMUNITY_H5_URL);
        baseUrlMap.put(FAQ_H5, DEFAULT_BASE_FAQ_H5_URL);
        baseUrlMap.put(GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        baseUrlMap.put(COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        baseUrlMap.put(FAQ, DEFAULT_BASE_FAQ_URL);
        baseUrlMap.put(AVATAR, DEFAULT_BASE_AVATAR_URL);
        baseUrlMap.put(VOICE, DEFAULT_BASE_VOICE_URL);
        baseUrlMap.put(PAY, DEFAULT_BASE_PAY_URL);
        baseUrlMap.put(BILLING, DEFAULT_BASE_BILLING_URL);
        baseUrlMap.put(PAY_WEB, DEFAULT_BASE_PAY_WEB_URL);
        baseUrlMap.put(KAFKA_REPORT, DEFAULT_BASE_KAFKA_REPORT_URL);
        baseUrlMap.put(DATA_REPORT, DEFAULT_BASE_DATA_REPORT_URL);
        baseUrlMap.put(CTK_REPORT, DEFAULT_BASE_CTK_REPORT_URL);

        // Monitor keys are short aliases of the default bases (init moves them along with their
        // host). MONITOR_PAY maps to the billing base, not the pay base. Keys without an entry here
        // resolve to "".
        monitorUrlMap.put(MONITOR_SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        monitorUrlMap.put(MONITOR_USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        monitorUrlMap.put(MONITOR_PUSH, DEFAULT_BASE_PUSH_URL);
        monitorUrlMap.put(MONITOR_GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        monitorUrlMap.put(MONITOR_COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        monitorUrlMap.put(MONITOR_FAQ, DEFAULT_BASE_FAQ_URL);
        monitorUrlMap.put(MONITOR_AVATAR, DEFAULT_BASE_AVATAR_URL);
        monitorUrlMap.put(MONITOR_VOICE, DEFAULT_BASE_VOICE_URL);
        monitorUrlMap.put(MONITOR_PAY, DEFAULT_BASE_BILLING_URL);
    }

    /**
     * init base urls by config urls
     *
     * @param urlHostConfigs url host configs
     */
    public static void init(List<SDKConfig.UrlHostConfig> urlHostConfigs) {
        // A null or empty list leaves all three maps exactly as they are.
        if (urlHostConfigs == null || urlHostConfigs.size() <= 0) {
            return;
        }

        // Read again here rather than cached, so init follows the current environment value.
        OneMTSDKHttpEnvironment httpEnvironment = IxriZaCore.getHttpEnvironment();
        //If the current network environment is OneMTSDKHttpEnvironment.DEV, the default addresses are used
        if (httpEnvironment == OneMTSDKHttpEnvironment.DEV) {
            return;
        }

        for (SDKConfig.UrlHostConfig urlHostConfig : urlHostConfigs) {
            // Skips null entries, empty names and names not already present, so a config can
            // replace a known service URL but never add a new key.
            if (urlHostConfig == null
                    || TextUtils.isEmpty(urlHostConfig.name)
                    || !baseUrlMap.containsKey(urlHostConfig.name)) {
                continue;
            }
            // Captured before any replacement, so the loop below can find the monitor aliases that
            // held the old URL.
            String previousUrl = baseUrlMap.get(urlHostConfig.name);
            // DEBUG takes debugUrl, BETA takes betaUrl, any other environment takes url; an empty
            // field leaves the current base as it is.
            if (httpEnvironment == OneMTSDKHttpEnvironment.DEBUG) {//debug
                if (!TextUtils.isEmpty(urlHostConfig.debugUrl)) {
                    baseUrlMap.put(urlHostConfig.name, urlHostConfig.debugUrl);
                }
            } else if (httpEnvironment == OneMTSDKHttpEnvironment.BETA) {//beta
                if (!TextUtils.isEmpty(urlHostConfig.betaUrl)) {
                    baseUrlMap.put(urlHostConfig.name, urlHostConfig.betaUrl);
                }
            } else {
                if (!TextUtils.isEmpty(urlHostConfig.url)) {
                    baseUrlMap.put(urlHostConfig.name, urlHostConfig.url);
                }
                // Stored independently of url, so an entry with only a retryUrl records a retry
                // host while its base stays unchanged.
                if (!TextUtils.isEmpty(urlHostConfig.retryUrl)) {
                    baseRetryUrlMap.put(urlHostConfig.name, urlHostConfig.retryUrl);
                }
            }
            // Example: a config named billing with url X makes previousUrl the default billing
            // base; the pay monitor alias holds that value, so it becomes X. If no URL was
            // replaced, the alias is set to the same value. A second config with the same name
            // sees X as previousUrl, so aliases follow again and the last non-empty URL wins.
            for (Map.Entry<String, String> monitor : monitorUrlMap.entrySet()) {
                if (monitor.getValue().equals(previousUrl)) {
                    monitor.setValue(baseUrlMap.get(urlHostConfig.name));
                }
            }
        }
    }

    /**
     * getBaseUrl
     *
     * @param key key
     * @return value
     */
    public static String getBaseUrl(String key) {
        // Returns an empty string for any key not in the map, including null, which HashMap
        // accepts as a lookup key.
        String value = baseUrlMap.get(key);
        return value == null ? "" : baseUrlMap.get(key);
    }


    public static String getRetryBaseUrl(String key){
        // Empty unless init ran in the production branch with a non-empty retryUrl for this key.
        String value = baseRetryUrlMap.get(key);
        return value == null ? "" : value;
    }

    /**
     * @param key key
     * @return value
     */
    static String getMonitorUrl(String key) {
        // Package-private; keys without an alias, such as adReport, give an empty string rather
        // than null.
        String monitorUrl = monitorUrlMap.get(key);
        return monitorUrl == null ? "" : monitorUrl;
    }

    public static void setMonitorUrl(String key, String value) {
        // Only adds new keys: the nine default aliases, or any added earlier, are never
        // overwritten, so calling this with pay keeps the billing base.
        if (!monitorUrlMap.containsKey(key)) {
            monitorUrlMap.put(key, value);
        }
    }
}

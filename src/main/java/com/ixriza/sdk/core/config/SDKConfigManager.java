/*
 * Holds the process-wide SDK configuration and answers questions about it. init decrypts the
 * config through ConfigDecryptor, parses the JSON with Gson into SDKConfig and stores it in a
 * static field. Later calls read that field: one builds the ordered list of module init router
 * paths, and another checks whether a login type is enabled. init must succeed before
 * getCurrentModulesInitRouterPathList is called. Module ids are mapped to router paths by a static
 * table filled when the class loads.
 */
package com.ixriza.sdk.core.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKConfigManager {
    /**
     * Set only by init and never cleared. It stays null until a parse succeeds.
     */
    private static SDKConfig SDK_CONFIG;
    /**
     * Maps module ids from the config's modules list to router paths. Ids that are absent, such as
     * Modules.PAY_H5, produce no init path.
     */
    private static HashMap<String, String> MODULES_INIT_ROUTER_PATH_MAPPING = new HashMap<>();

    static {
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PUSH_BASE, "/omt_sdk_push_base/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PUSH_FIREBASE, "/omt_sdk_push_firebase/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PUSH_JIGUANG, "/omt_sdk_push_jiguang/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PUSH_HUAWEI, "/omt_sdk_push_huawei/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_BASE, "/omt_sdk_report_base/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_ADREPORT, "/omt_sdk_report_adreport/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_CTK, "/omt_sdk_report_ctk/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_FIREBASE, "/omt_sdk_report_firebase/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_FACEBOOK, "/omt_sdk_report_facebook/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_ADJUST, "/omt_sdk_report_adjust/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_TOUTIAO, "/omt_sdk_report_toutiao/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SOCIAL, "/omt_sdk_social/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_BASE, "/omt_sdk_account_base/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_EMAIL, "/omt_sdk_account_email/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_GOOGLE, "/omt_sdk_account_google/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_FACEBOOK, "/omt_sdk_account_facebook/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_WECHAT, "/omt_sdk_account_wechat/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_QQ, "/omt_sdk_account_qq/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_HUAWEI, "/omt_sdk_account_huawei/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PAY_ALI, "/omt_sdk_pay_ali/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PAY_WECHAT, "/omt_sdk_pay_wechat/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.NETWORK_ANALYTICS, "/omt_sdk_network_analytics/init");
    }

    public static SDKConfig getSDKConfig() {
        return SDK_CONFIG;
    }

    public static SDKConfig init(Context context) {
        SDKConfig sdkConfig = null;
        try {
            String decryptResult = ConfigDecryptor.decryptConfig(context);
            // Gson returns null for empty JSON input instead of throwing, so a null result is
            // caught by the check after the try block.
            sdkConfig = new Gson().fromJson(decryptResult, SDKConfig.class);
            // The field is assigned before the modules check, so getSDKConfig returns this object
            // even when init goes on to throw because modules is null.
            SDK_CONFIG = sdkConfig;
        } catch (Exception e) {
            // The logging is wrapped on its own so that a failure inside the logger cannot mask
            // the RuntimeException thrown next.
            try {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("where", "SDKConfigManager|init");
                eventMap.put("what", "解析配置文件失败");
                eventMap.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("sdkConfig", eventMap);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            throw new RuntimeException("加载配置文件失败," +
                    "请将配置文件onemt-sdk-config.json放在主模块目录下" +
                    "或将配置文件onemt-sdk-config.json放在项目根目录下，" +
                    "并检查配置文件是否正确。");
        }

        if (sdkConfig == null || sdkConfig.modules == null) {
            try {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("where", "SDKConfigManager|init");
                eventMap.put("what", "配置文件内容异常，解析为空或没有modules节点");
                IxriZaLogger.logInfo("sdkConfig", eventMap);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件的内容是否正确");
        }

        return SDK_CONFIG;
    }

    public static ArrayList<String> getCurrentModulesInitRouterPathList() {
        // This line throws a NullPointerException if init has not stored a config yet.
        List<String> modules = SDK_CONFIG.modules;
        if (modules == null || modules.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<String> routerList = new ArrayList<>();
        // 固定加入core模块的初始化，core为必须模块，也是初始化首要模块
        routerList.add("/omt_sdk_core/init");
        // Configured order is preserved, while unknown ids and repeats are skipped. For example,
        // ["pushBase","payH5","pushBase"] yields ["/omt_sdk_core/init","/omt_sdk_push_base/init"].
        for (String moduleId : modules) {
            if (TextUtils.isEmpty(moduleId) || !MODULES_INIT_ROUTER_PATH_MAPPING.containsKey(moduleId)) {
                continue;
            }

            String path = MODULES_INIT_ROUTER_PATH_MAPPING.get(moduleId);
            // The contains check keeps the list free of duplicates. It is a linear scan, which is
            // acceptable for a list of this size.
            if (TextUtils.isEmpty(path) || routerList.contains(path)) {
                continue;
            }

            routerList.add(path);
        }

        return routerList;
    }

    /**
     * 判断指定账号类型是否在支持的类型当中
     */
    public static boolean isSupported(String loginType) {
        // Returns false rather than throwing when the input is empty or there is no config, so the
        // check is also usable before init.
        if (TextUtils.isEmpty(loginType)) {
            return false;
        }

        SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
        if (sdkConfig == null || sdkConfig.ucLoginType == null || sdkConfig.ucLoginType.size() <= 0) {
            return false;
        }

        // The match is exact and case-sensitive against the configured ucLoginType strings.
        return sdkConfig.ucLoginType.contains(loginType);
    }

    /**
     * These are the ids expected in the config's modules array. Every one except PAY_H5 has a
     * router path in the mapping table.
     */
    public static class Modules {
        public static final String PUSH_BASE = "pushBase";
        public static final String PUSH_FIREBASE = "pushFirebase";
        public static final String PUSH_JIGUANG = "pushJiguang";
        public static final String PUSH_HUAWEI = "pushHuawei";
        public static final String REPORT_BASE = "reportBase";
        public static final String REPORT_ADREPORT = "reportAdreport";
        public static final String REPORT_CTK = "reportCtk";
        public static final String REPORT_FIREBASE = "reportFirebase";
        public static final String REPORT_FACEBOOK = "reportFacebook";
        public static final String REPORT_ADJUST = "reportAdjust";
        public static final String REPORT_TOUTIAO = "reportToutiao";
        public static final String SOCIAL = "social";
        public static final String ACCOUNT_BASE = "accountBase";
        public static final String ACCOUNT_EMAIL = "accountEmail";
        public static final String ACCOUNT_GOOGLE = "accountGoogle";
        public static final String ACCOUNT_FACEBOOK = "accountFacebook";
        public static final String ACCOUNT_WECHAT = "accountWechat";
        public static final String ACCOUNT_QQ = "accountQQ";
        public static final String ACCOUNT_HUAWEI = "accountHuawei";
        public static final String PAY_ALI = "payAli";
        public static final String PAY_WECHAT = "payWechat";
        public static final String PAY_H5 = "payH5";
        public static final String NETWORK_ANALYTICS = "networkAnalytics";
    }

    /**
     * These are the login type strings that isSupported compares against the configured
     * ucLoginType list.
     */
    public static class UcLoginType {
        public static final String EMAIL = "email";
        public static final String HUAWEI = "huawei";
        public static final String GOOGLE = "google";
        public static final String FACEBOOK = "facebook";
        public static final String INSTAGRAM = "instagram";
        public static final String WECHAT = "wechat";
        public static final String QQ = "qq";
        public static final String GAMECENTER = "gamecenter";
    }
}

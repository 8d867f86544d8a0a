/*
 * Describes the shape of the SDK's JSON configuration as plain public fields, with one nested
 * static class per feature or third-party service and lists for modules, login types and URL
 * hosts. The four report sections each hold an EventStatusConfig that extends EventStatusBasic.
 * Each inherits the shared male/female activity and first-online flags and adds its own event
 * switches. There are no methods or validation. Object fields stay null and primitive fields stay
 * false or 0 until something fills them, so readers must handle sections that are absent.
 */
package com.ixriza.sdk.core.config;

import java.util.List;
import java.util.Map;

/**
 * json结构
 */
public class SDKConfig {

    /**
     * Orientation strings kept as constants. Nothing in this class checks
     * AppInfoConfig.screenOrientation against them, so an unlisted value is stored as given.
     */
    public static final String SCREEN_ORIENTATION_PORTRAIT = "portrait";
    public static final String SCREEN_ORIENTATION_LANDSCAPE = "landscape";
    public static final String SCREEN_ORIENTATION_SENSOR = "sensor";
    public static final String SCREEN_ORIENTATION_UNSPECIFIED = "unspecified";

    /**
     * 模块配置
     */
    public List<String> modules;

    /**
     * UC登录渠道
     */
    public List<String> ucLoginType;

    public String appConfigName;

    /**
     * 基本配置
     */
    public AppInfoConfig appInfo;

    /**
     * AdJust
     */
    public AdjustConfig adjust;

    /**
     * 微信
     */
    public WechatConfig wechat;

    /**
     * QQ
     */
    public QQConfig qq;

    /**
     * Agora
     */
    public AgoraConfig agora;

    /**
     * Firebase
     */
    public FirebaseConfig firebase;

    /**
     * URL host 配置
     */
    public List<UrlHostConfig> urlHosts;

    /**
     * google
     */
    public GoogleConfig google;

    /**
     * facebook
     */
    public FacebookConfig facebook;

    /**
     * toutiao
     */
    public ToutiaoConfig toutiao;

    /**
     * ctk report
     */
    public CtkReportConfig ctkReport;

    /**
     * adjust report
     */
    public AdjustReportConfig adjustReport;

    /**
     * facebook report
     */
    public FacebookReportConfig facebookReport;

    /**
     * firebase report
     */
    public FirebaseReportConfig firebaseReport;

    /**
     * toutiao report
     */
    public ToutiaoReportConfig toutiaoReport;

    /**
     * Holds several address variants for one named host. This class only stores them and picks
     * none of them, and any of them may be null if absent.
     */
    public static class UrlHostConfig {
        public String name;
        public String url;
        public String retryUrl;
        public String debugUrl;
        public String betaUrl;
    }

    /**
     * Core app identity settings. screenOrientation is a free string that may hold one of the
     * SCREEN_ORIENTATION_* constants.
     */
    public static class AppInfoConfig {
        public String appKey;
        public String appId;
        public String channel;
        public String screenOrientation;
        public String language;
    }

    public static class WechatConfig {
        public String appId;
        public String appKey;
    }

    public static class QQConfig {
        public String appKey;
        public String appId;
    }

    public static class GoogleConfig {
        public String googlePlayClientId;
        public String googleGamesServiceAppId;
    }

    public static class FacebookConfig {
        public String facebookLoginProtocolScheme;
        public String facebookAppId;
    }

    public static class AgoraConfig {
        public String appId;
    }

    /**
     * Mixes a boolean, a token string and five ints. Because the ints are primitives, a missing
     * value reads as 0 rather than null, so an explicit 0 cannot be told apart from one that was
     * never set.
     */
    public static class AdjustConfig {
        public boolean enableImei;
        public String appToken;
        public int appSecretId;
        public int appSecretInfo1;
        public int appSecretInfo2;
        public int appSecretInfo3;
        public int appSecretInfo4;
    }

    public static class FirebaseConfig {
        public String pushSenderId;
    }

    public static class ToutiaoConfig {
        /**
         * appId is an int here, while the other sections that have an appId keep it as a String.
         */
        public int appId;
        public String appName;
        public String channel;
    }

    public static class CtkReportConfig {
        public String appId;
        public String appKey;
    }

    /**
     * 上报到三方的事件枚举配置
     */
    public static class EventStatusBasic {
        /**
         * Flags shared by every report section's EventStatusConfig. As primitives they default to
         * false, so an event that is not listed reads the same as one that is explicitly switched
         * off.
         */
        public boolean MaleDay2Active;
        public boolean MaleDay3Active;
        public boolean MaleDay7Active;
        public boolean FemaleDay2Active;
        public boolean FemaleDay3Active;
        public boolean FemaleDay7Active;
        public boolean MaleFirstOnline;
        public boolean FemaleFirstOnline;
    }

    /**
     * AdJust
     */
    public static class AdjustReportConfig {

        /**
         * 上报到三方的事件枚举配置
         */
        public AdjustReportConfig.EventStatusConfig eventStatus;

        /**
         * 事件上报token
         */
        public Map<String, String> eventToken;

        /**
         * Adds Adjust's own switches on top of the inherited male/female flags. Field names are
         * capitalised as they stand; under name-based JSON binding, renaming a field changes which
         * key fills it.
         */
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean Pay;
            public boolean FinishGuide;
            public boolean Alliance;
            public boolean Share;
            public boolean Pvp;
            public boolean Online;
            public boolean JoinGroup;
            public boolean GetGift;
            public boolean CancelPay;
            public boolean EnterGameStore;
            public boolean EnterGiftBagStore;
            public boolean StartCheckOut;
            public boolean ConsumerGold;
            public boolean Custom;
        }

        /**
         * Lists a token slot per event as a named String field, including numbered LevelUp
         * entries. The eventToken field above is a plain string-to-string map, so its keys are not
         * limited to these names.
         */
        public static class EventTokenConfig {
            public String Register;
            public String LevelUp;
            public String LevelUp3;
            public String LevelUp5;
            public String LevelUp6;
            public String LevelUp10;
            public String LevelUp11;
            public String LevelUp13;
            public String LevelUp15;
            public String LevelUp16;
            public String LevelUp19;
            public String LevelUp20;
            public String LevelUp25;
            public String LevelUp30;
            public String LevelUp35;
            public String LevelUp40;
            public String LevelUp45;
            public String LevelUp50;
            public String LevelUp55;
            public String Day2Active;
            public String Day3Active;
            public String Day7Active;
            public String MaleDay2Active;
            public String MaleDay3Active;
            public String MaleDay4Active;
            public String FemaleDay2Active;
            public String FemaleDay3Active;
            public String FemaleDay4Active;
            public String Pay;
            public String CancelPay;
            public String MaleFirstOnline;
            public String FemaleFirstOnline;
            public String FinishGuide;
            public String Alliance;
            public String Share;
            public String Pvp;
            public String Online;
            public String JoinGroup;
            public String EnterGameStore;
            public String EnterGiftBagStore;
            public String StartCheckOut;
            public String GetGift;
            public String ConsumerGold;
        }
    }

    /**
     * Facebook
     */
    public static class FacebookReportConfig {
        /**
         * Facebook section has switches only and, unlike AdjustReportConfig, no token map.
         */
        public FacebookReportConfig.EventStatusConfig eventStatus;

        /**
         * Same switch set as the Adjust version, declared in a different order. Field order has no
         * effect on the values held.
         */
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean Pay;
            public boolean FinishGuide;
            public boolean Alliance;
            public boolean Share;
            public boolean Pvp;
            public boolean Online;
            public boolean JoinGroup;
            public boolean EnterGameStore;
            public boolean EnterGiftBagStore;
            public boolean StartCheckOut;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean CancelPay;
            public boolean Custom;
        }
    }

    /**
     * Firebase
     */
    public static class FirebaseReportConfig {
        /**
         * Mirrors the Facebook section: a single eventStatus and no tokens.
         */
        public FirebaseReportConfig.EventStatusConfig eventStatus;

        /**
         * Same field set as FacebookReportConfig.EventStatusConfig, but a separate type, so
         * changing one leaves the other untouched.
         */
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean Pay;
            public boolean FinishGuide;
            public boolean Alliance;
            public boolean Share;
            public boolean Pvp;
            public boolean Online;
            public boolean JoinGroup;
            public boolean EnterGameStore;
            public boolean EnterGiftBagStore;
            public boolean StartCheckOut;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean CancelPay;
            public boolean Custom;
        }
    }

    /**
     * Toutiao
     */
    public static class ToutiaoReportConfig {
        public ToutiaoReportConfig.EventStatusConfig eventStatus;

        /**
         * Unlike the Adjust, Facebook and Firebase versions, this switch set has no Custom field,
         * so a Custom key in the Toutiao section has no field to fill.
         */
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            public boolean LevelUp;
            public boolean Pay;
            public boolean FinishGuide;
            public boolean Alliance;
            public boolean Share;
            public boolean Pvp;
            public boolean Online;
            public boolean JoinGroup;
            public boolean EnterGameStore;
            public boolean EnterGiftBagStore;
            public boolean StartCheckOut;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean CancelPay;
        }
    }


}

/*
 * Central table of ARouter path strings. Each module has a prefix such as "/omt_sdk_social", and
 * the nested classes append a leaf to it: "/init" for module start-up routes, "/action" for action
 * providers, "/lazy_init" for pay and share channels, and a few deeper paths. Every value is a
 * compile-time constant, so it can sit in a @Route annotation, and the nested classes may use
 * prefixes declared further down. Routes written as literals elsewhere, such as
 * "/omt_sdk_social/init", must stay equal to the matching constant here or lookups by constant
 * will not find them.
 */
package com.ixriza.sdk.service.provider;

public class RouterPathConstants {

    /**
     * In this class it builds ModulesInit.CORE, which is "/omt_sdk_core/init".
     */
    public static final String MODULE_PREFIX_CORE = "/omt_sdk_core";

    /**
     * 账号模块相关
     */
    public static final String MODULE_PREFIX_ACCOUNT_BASE = "/omt_sdk_account_base";
    /**
     * Each account login channel has its own prefix, so each channel is a separate module with its
     * own init route below.
     */
    public static final String MODULE_PREFIX_ACCOUNT_WECHAT = "/omt_sdk_account_wechat";
    public static final String MODULE_PREFIX_ACCOUNT_GOOGLE = "/omt_sdk_account_google";
    public static final String MODULE_PREFIX_ACCOUNT_FACEBOOK = "/omt_sdk_account_facebook";

    public static final String MODULE_PREFIX_ACCOUNT_HUAWEI = "/omt_sdk_account_huawei";
    public static final String MODULE_PREFIX_ACCOUNT_EMAIL = "/omt_sdk_account_email";

    public static final String MODULE_PREFIX_ACCOUNT_QQ = "/omt_sdk_account_qq";

    public static class ModulesInit {
        public static final String CORE = RouterPathConstants.MODULE_PREFIX_CORE + "/init";

        public static final String ACCOUNT_BASE = RouterPathConstants.MODULE_PREFIX_ACCOUNT_BASE + "/init";
        public static final String ACCOUNT_WECHAT = RouterPathConstants.MODULE_PREFIX_ACCOUNT_WECHAT + "/init";
        public static final String ACCOUNT_GOOGLE = RouterPathConstants.MODULE_PREFIX_ACCOUNT_GOOGLE + "/init";
        public static final String ACCOUNT_FACEBOOK = RouterPathConstants.MODULE_PREFIX_ACCOUNT_FACEBOOK + "/init";

        public static final String ACCOUNT_HUAWEI = RouterPathConstants.MODULE_PREFIX_ACCOUNT_HUAWEI + "/init";
        public static final String ACCOUNT_EMAIL = RouterPathConstants.MODULE_PREFIX_ACCOUNT_EMAIL + "/init";
        public static final String ACCOUNT_QQ = RouterPathConstants.MODULE_PREFIX_ACCOUNT_QQ + "/init";

        /**
         * The push, pay, network and report prefixes are declared later in the outer class, which
         * works because constant expressions are resolved at compile time rather than in
         * declaration order.
         */
        public static final String PUSH_BASE = RouterPathConstants.MODULE_PREFIX_PUSH_BASE + "/init";
        public static final String PUSH_HUAWEI = RouterPathConstants.MODULE_PREFIX_PUSH_HUAWEI + "/init";
        public static final String PUSH_FIREBASE = RouterPathConstants.MODULE_PREFIX_PUSH_FIREBASE + "/init";
        public static final String PUSH_JIGUANG = RouterPathConstants.MODULE_PREFIX_PUSH_JIGUANG + "/init";

        public static final String PAY_WECHAT = RouterPathConstants.MODULE_PREFIX_PAY_WECHAT + "/init";
        public static final String PAY_ALI = RouterPathConstants.MODULE_PREFIX_PAY_ALI + "/init";
        public static final String PAY_H5 = RouterPathConstants.MODULE_PREFIX_PAY_H5 + "/init";
        public static final String SOCIAL = RouterPathConstants.MODULE_PREFIX_SOCIAL + "/init";

        /**
         * Network analytics has an init route here but no nested class of its own.
         */
        public static final String NETWORK_ANALYTICS = RouterPathConstants.MODULE_PREFIX_NETWORK_ANALYTICS + "/init";
        public static final String REPORT_FIREBASE = RouterPathConstants.MODULE_PREFIX_REPORT_FIREBASE + "/init";
        public static final String REPORT_ADJUST = RouterPathConstants.MODULE_PREFIX_REPORT_ADJUST + "/init";
        public static final String REPORT_TOUTIAO = RouterPathConstants.MODULE_PREFIX_REPORT_TOUTIAO + "/init";
        public static final String REPORT_FACEBOOK = RouterPathConstants.MODULE_PREFIX_REPORT_FACEBOOK + "/init";
        public static final String REPORT_CTK = RouterPathConstants.MODULE_PREFIX_REPORT_CTK + "/init";
        public static final String REPORT_ADREPORT = RouterPathConstants.MODULE_PREFIX_REPORT_ADREPORT + "/init";
        /**
         * The base report module gets its own init route in addition to one for each report
         * channel.
         */
        public static final String REPORT_BASE = RouterPathConstants.MODULE_PREFIX_REPORT_BASE + "/init";

    }

    /**
     * ACTION sits on the base account module, while the email and WeChat routes sit under their
     * channel prefixes with an extra segment, so EMAIL_RESET_PWD is
     * "/omt_sdk_account_email/email/reset_pwd".
     */
    public static class Account {

        public static final String ACTION = MODULE_PREFIX_ACCOUNT_BASE + "/action";
        public static final String EMAIL_DIALOG = MODULE_PREFIX_ACCOUNT_EMAIL + "/email/entry";
        public static final String EMAIL_RESET_PWD = MODULE_PREFIX_ACCOUNT_EMAIL + "/email/reset_pwd";
        /**
         * WeChat login provider inside the WeChat account module, kept apart from the share
         * module's WeChat provider.
         */
        public static final String WECHAT_LOGIN_PROVIDER = MODULE_PREFIX_ACCOUNT_WECHAT + "/wechat/login_api";
    }


    /**
     * 推送模块相关
     */
    public static final String MODULE_PREFIX_PUSH_BASE = "/omt_sdk_push_base";
    public static final String MODULE_PREFIX_PUSH_HUAWEI = "/omt_sdk_push_huawei";
    public static final String MODULE_PREFIX_PUSH_FIREBASE = "/omt_sdk_push_firebase";
    public static final String MODULE_PREFIX_PUSH_JIGUANG = "/omt_sdk_push_jiguang";

    /**
     * The only push route in this class, "/omt_sdk_push_base/action", on the base push module.
     */
    public static class Push {
        public static final String ACTION = MODULE_PREFIX_PUSH_BASE + "/action";
    }

    /**
     * 上报模块相关
     */
    public static final String MODULE_PREFIX_REPORT_BASE = "/omt_sdk_report_base";
    public static final String MODULE_PREFIX_REPORT_FIREBASE = "/omt_sdk_report_firebase";
    public static final String MODULE_PREFIX_REPORT_ADJUST = "/omt_sdk_report_adjust";
    public static final String MODULE_PREFIX_REPORT_TOUTIAO = "/omt_sdk_report_toutiao";
    public static final String MODULE_PREFIX_REPORT_FACEBOOK = "/omt_sdk_report_facebook";
    public static final String MODULE_PREFIX_REPORT_CTK = "/omt_sdk_report_ctk";
    public static final String MODULE_PREFIX_REPORT_ADREPORT = "/omt_sdk_report_adreport";

    /**
     * The report action lives on the base report module, not on any channel.
     */
    public static class Report {
        public static final String ACTION = MODULE_PREFIX_REPORT_BASE + "/action";

    }

    /**
     * 社群模块相关
     */
    public static final String MODULE_PREFIX_SOCIAL = "/omt_sdk_social";

    public static class Social {

        public static final String ACTION = MODULE_PREFIX_SOCIAL + "/action";
    }

    /**
     * IM模块相关
     */
    public static final String MODULE_PREFIX_IM = "/omt_sdk_im";

    /**
     * In this class the IM prefix is used only for this action route.
     */
    public static class IM {
        public static final String ACTION = MODULE_PREFIX_IM + "/action";

    }

    /**
     * 网络分析
     */
    public static final String MODULE_PREFIX_NETWORK_ANALYTICS = "/omt_sdk_network_analytics";

    /**
     * 支付模块相关
     */
    public static final String MODULE_PREFIX_PAY_BASE = "/omt_sdk_pay_base";
    public static final String MODULE_PREFIX_PAY_WECHAT = "/omt_sdk_pay_wechat";
    public static final String MODULE_PREFIX_PAY_ALI = "/omt_sdk_pay_ali";
    public static final String MODULE_PREFIX_PAY_H5 = "/omt_sdk_pay_h5";

    /**
     * Each pay channel exposes a lazy-init route, for example LAZY_INIT_ALI is
     * "/omt_sdk_pay_ali/lazy_init".
     */
    public static class Pay {
        public static final String LAZY_INIT_WECHAT = MODULE_PREFIX_PAY_WECHAT + "/lazy_init";
        public static final String LAZY_INIT_ALI = MODULE_PREFIX_PAY_ALI + "/lazy_init";
        public static final String LAZY_INIT_H5 = MODULE_PREFIX_PAY_H5 + "/lazy_init";

    }

    /**
     * 分享模块相关
     */
    public static final String MODULE_PREFIX_SHARE_BASE = "/omt_sdk_share_base";

    public static final String MODULE_PREFIX_SHARE_WECHAT = "/omt_sdk_share_wechat";
    public static final String MODULE_PREFIX_SHARE_FACEBOOK = "/omt_sdk_share_facebook";
    public static final String MODULE_PREFIX_SHARE_TWITTER = "/omt_sdk_share_twitter";
    public static final String MODULE_PREFIX_SHARE_WHATSAPP = "/omt_sdk_share_whatsapp";
    public static final String MODULE_PREFIX_SHARE_INSTAGRAM = "/omt_sdk_share_instagram";
    public static final String MODULE_PREFIX_SHARE_MORE = "/omt_sdk_share_more";

    /**
     * Share routes cover an action on the base module, a WeChat provider and one lazy-init route
     * per channel. WeChat has two of these, split by a middle segment:
     * "/omt_sdk_share_wechat/session/lazy_init" and "/omt_sdk_share_wechat/timeline/lazy_init".
     */
    public static class Share {

        public static final String ACTION = MODULE_PREFIX_SHARE_BASE + "/action";

        public static final String WECHAT_SHARE_PROVIDER = MODULE_PREFIX_SHARE_WECHAT + "/wechat/share_api";

        public static final String LAZY_INIT_WECHAT_SESSION = MODULE_PREFIX_SHARE_WECHAT + "/session/lazy_init";
        public static final String LAZY_INIT_WECHAT_TIMELINE = MODULE_PREFIX_SHARE_WECHAT + "/timeline/lazy_init";
        public static final String LAZY_INIT_FACEBOOK = MODULE_PREFIX_SHARE_FACEBOOK + "/lazy_init";

        public static final String LAZY_INIT_TWITTER = MODULE_PREFIX_SHARE_TWITTER + "/lazy_init";
        public static final String LAZY_INIT_WHATSAPP = MODULE_PREFIX_SHARE_WHATSAPP + "/lazy_init";
        public static final String LAZY_INIT_INSTAGRAM = MODULE_PREFIX_SHARE_INSTAGRAM + "/lazy_init";
        public static final String LAZY_INIT_MORE = MODULE_PREFIX_SHARE_MORE + "/lazy_init";

    }

    /**
     * sdk入口模块相关
     */
    public static final String MODULE_PREFIX_ENTRY = "/omt_sdk_entry";

    /**
     * Entry module action route, "/omt_sdk_entry/action".
     */
    public static class Entry {
        public static final String ACTION = MODULE_PREFIX_ENTRY + "/action";

    }

    /**
     * 微信模块相关
     */
    public static final String MODULE_PREFIX_WECHAT_BASE = "/omt_sdk_wechat_base";

    /**
     * The WeChat callback route lives under the shared WeChat base prefix rather than under an
     * account, pay or share prefix.
     */
    public static class Wechat {
        public static final String WECHAT_CALLBACK_ACTIVITY = MODULE_PREFIX_WECHAT_BASE + "/wechat/callback_activity";
    }

}

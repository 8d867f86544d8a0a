/*
 * Holds the data sent with every log payload: a platform string, app details and device details.
 * Every device value except threadLimit is held as a string. BodyFactory fills the fields
 * directly.
 */
package com.ixriza.sdk.component.logger;

/**
 * Both nested beans are created with the object, so callers can assign appInfo and deviceInfo
 * fields without null checks.
 */
public class CommonBodyBean {
    /**
     * 平台类型
     */
    public String platform;
    /**
     * 应用信息
     */
    public AppInfoBean appInfo = new AppInfoBean();
    /**
     * 设备信息
     */
    public DeviceInfoBean deviceInfo = new DeviceInfoBean();

    /**
     * 应用信息实体类
     */
    public static class AppInfoBean {
        /**
         * 应用包名
         */
        public String packageName;
        /**
         * 应用版本号
         */
        public String version;

        /**
         * The no-argument constructor leaves packageName and version null until they are set.
         */
        public AppInfoBean() {

        }
    }

    /**
     * 设备信息实体类
     */
    public static class DeviceInfoBean {
        /**
         * 是否越狱: true/false
         */
        public String jailbreak;
        /**
         * IMEI（GSM手机） MEID（CDMA手机）
         */
        public String imei;
        /**
         * 安卓ID
         */
        public String androidid;
        /**
         * MAC地址
         */
        public String mac;
        /**
         * SN码
         */
        public String sn;
        /**
         * 设备UA
         */
        public String userAgent;
        /**
         * 手机操作系统版本号
         */
        public String osVersion;
        /**
         *  CPU型号
         */
        public String cpu;
        /**
         * 内存大小
         */
        public String mem;
        /**
         * 设备型号
         */
        public String deviceModel;
        /**
         * 总存储空间大小
         */
        public String fullStorage;
        /**
         * 屏幕宽度
         */
        public String screenWidth;
        /**
         * 屏幕高度
         */
        public String screenHeight;
        /**
         * 用户手机的时区
         */
        public String timezone;
        /**
         * 运营商
         */
        public String carrier;
        /**
         * 线程数量限制
         */
        public long threadLimit;
    }
}

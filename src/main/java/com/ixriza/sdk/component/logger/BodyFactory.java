/*
 * Builds the two payload beans that the logger sends. getCommonBodyBean fills app and device
 * details that come from InfoProvider and Build. getEventBodyBean fills values that change with
 * each event. These include fields from IxriZaLogger.providerProxy, the current network, free
 * storage, and the time since IxriZaLogger.startTime. Both methods catch any Throwable and still
 * return the bean, which may be only partly filled.
 */
package com.ixriza.sdk.component.logger;

import android.os.Build;

import com.ixriza.sdk.component.logger.util.Utils;

import java.util.Locale;
import java.util.TimeZone;

public class BodyFactory {
    /**
     * The whole fill runs in one try block. If one provider call throws, every field after it
     * keeps its default value, and the bean is still returned.
     */
    public static CommonBodyBean getCommonBodyBean() {
        CommonBodyBean comBody = new CommonBodyBean();
        try {
            comBody.platform = "android";
            comBody.appInfo.packageName = InfoProvider.getAppPackageName();
            comBody.appInfo.version = String.valueOf(InfoProvider.getAppVersionCode());
            // The rooted check is sent as the text "true" or "false", not as a boolean.
            comBody.deviceInfo.jailbreak = InfoProvider.isDeviceRooted() ? "true" : "false";
            comBody.deviceInfo.imei = InfoProvider.getDeviceId();
            comBody.deviceInfo.androidid = InfoProvider.getAndroidID();
            comBody.deviceInfo.mac = InfoProvider.getMacAddress();
            comBody.deviceInfo.sn = InfoProvider.getSerial();
            comBody.deviceInfo.userAgent = InfoProvider.getUserAgent();
            comBody.deviceInfo.osVersion = String.valueOf(Build.VERSION.RELEASE);
            comBody.deviceInfo.cpu = InfoProvider.getCPUName();
            // Memory, storage and screen sizes are turned into strings with String.valueOf. Their
            // units are whatever InfoProvider returns.
            comBody.deviceInfo.mem = String.valueOf(InfoProvider.getTotalMemory());
            comBody.deviceInfo.deviceModel = Build.MODEL;
            comBody.deviceInfo.fullStorage = String.valueOf(InfoProvider.getTotalSize());
            comBody.deviceInfo.screenWidth = String.valueOf(InfoProvider.getScreenWidth());
            comBody.deviceInfo.screenHeight = String.valueOf(InfoProvider.getScreenHeight());
            comBody.deviceInfo.timezone = TimeZone.getDefault().getID();
            comBody.deviceInfo.carrier = InfoProvider.getNetworkOperatorName();
            // threadLimit is the only field that stays a number, since DeviceInfoBean declares it
            // long.
            comBody.deviceInfo.threadLimit = InfoProvider.getThreadsLimit();
        } catch (Throwable e) {
            Utils.loge("获取SDK信息失败！");
            e.printStackTrace();
        }
        return comBody;
    }

    public static LogBean getEventBodyBean() {
        LogBean eventBody = new LogBean();
        try {
            SDKInfoProviderProxy providerProxy = IxriZaLogger.providerProxy;
            // Without a registered proxy, the app-language, ids, SDK-version and channel fields
            // are left unset, while the rest is still filled.
            if (providerProxy != null) {
                eventBody.appInfo.appLang = providerProxy.getAppLang();
                eventBody.appId = providerProxy.getAppId();
                eventBody.adId = providerProxy.getAdId();
                eventBody.ltDeviceId = providerProxy.getLtDeviceId();
                eventBody.sdkVersion = providerProxy.getSdkVersion();
                eventBody.appInfo.channel = providerProxy.getAppInfoChannel();
            }
            eventBody.deviceInfo.deviceLang = Locale.getDefault().getLanguage();
            InfoProvider.NetworkType networkType = InfoProvider.getNetworkType();
            // A null network type is sent as an empty string.
            eventBody.deviceInfo.network = networkType == null ? "" : networkType.getNetType();
            eventBody.deviceInfo.freeStorage = InfoProvider.getFreeStorageSize();
            // Milliseconds elapsed since IxriZaLogger.startTime. The current time is read twice, so
            // duration and timestamp can differ by a few milliseconds.
            eventBody.duration = System.currentTimeMillis() - IxriZaLogger.startTime;
            // The timestamp is epoch milliseconds written as a decimal string.
            eventBody.timestamp = String.valueOf(System.currentTimeMillis());
        } catch (Throwable e) {
            Utils.loge("获取SDK信息失败！");
            e.printStackTrace();
        }
        return eventBody;
    }
}

/*
 * Gathers device, app, identity and network attributes from SDK utilities into one flat JSONObject
 * with short lowercase keys, for a caller to send or store. Every value is fetched before the
 * object is built, and all values are strings.
 */
package com.ixriza.sdk.social.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import org.json.JSONObject;

public class DeviceInfoBuilder {

    public JSONObject buildDeviceInfo(Context context) {
        String platform = DeviceUtil.getOS();
        String bundleId = AppUtil.getPackageName(context);
        String appVersion = IxriZaCore.getAppVersion();
        // Only the app version gets a fallback. The other values go in as returned, and
        // JSONObject.put with a null value leaves the key out.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "unknown";
        }
        String osVersion = DeviceUtil.getOSVersion();
        // The identifier singleton is bound to the SDK's application context, not to the context
        // passed in.
        String deviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
        String jailBreak = DeviceUtil.isJailbreak();
        String mac = DeviceUtil.getMacAddress(context);
        String deviceModel = DeviceUtil.getDeviceModel();
        // Screen sizes are turned into strings so every value in the object has the same type.
        String screenWidth = String.valueOf(DeviceUtil.getScreenWidth(context));
        String screenHeight = String.valueOf(DeviceUtil.getScreenHeight(context));

        String networkType = NetworkUtil.getNetworkType(context);
        String carrier = NetworkUtil.getCarrier(context);
        String language = DeviceUtil.getDeviceLanguage();
        String serialNumber = DeviceUtil.getSerialNumber(context);
        String timeZone = DateTimeUtil.getTimeZone();
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("platform", platform);
            deviceInfo.put("deviceid", deviceId);
            deviceInfo.put("appversion", appVersion);
            deviceInfo.put("mac", mac);
            deviceInfo.put("screenwidth", screenWidth);
            deviceInfo.put("screenheight", screenHeight);
            deviceInfo.put("osversion", osVersion);
            deviceInfo.put("network", networkType);
            deviceInfo.put("lang", language);
            deviceInfo.put("devicemodel", deviceModel);
            deviceInfo.put("bundleid", bundleId);
            deviceInfo.put("jailbreak", jailBreak);
            deviceInfo.put("carrier", carrier);
            deviceInfo.put("sn", serialNumber);
            deviceInfo.put("timezone", timeZone);
        } catch (Exception e) {
            // A failed put is logged, and the object is still returned with whatever keys were
            // added before the failure.
            IxriZaLogger.logError(e);
        }
        return deviceInfo;
    }
}

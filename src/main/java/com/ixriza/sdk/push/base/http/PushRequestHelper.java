/*
 * Builds the push service client and the request body that registers a device's push token with
 * the backend. getPushApiService looks up the base URL stored under the "push" key and passes it,
 * with the PushApiService interface, to the shared HTTP layer. buildRegisterBody puts device,
 * network, app and SDK details from the core utilities into one map, together with the caller's
 * user id, token and push channel, and hands the map to the shared body factory. Both read the
 * application context from IxriZaCore, so the core must be set up before either is called.
 */
package com.ixriza.sdk.push.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class PushRequestHelper {

    public static PushApiService getPushApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("push"), PushApiService.class);

    }

    /**
     * Keys are sent exactly as written and mix lowercase ("deviceid", "userid", "devicetoken")
     * with camel case, so renaming a key changes the field sent over the wire. userId, token and
     * pushChannel are stored without checks, so a null argument goes into the map as null.
     */
    public static RequestBody buildRegisterBody(String userId, String token, String pushChannel) {
        final Context context = IxriZaCore.getApplicationContext();
        Map<String, Object> map = new HashMap<>();
        map.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        String adId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAdId();
        // A null or empty advertising id becomes "", so the field is always present; any other
        // value is uppercased, so "ab12-cd" becomes "AB12-CD".
        adId = TextUtils.isEmpty(adId) ? "" : adId.toUpperCase();
        map.put("adDeviceId", adId);
        map.put("network", NetworkUtil.getNetworkType(context));
        map.put("channel", IxriZaCore.getGameChannel());
        map.put("mac", DeviceUtil.getMacAddress(context));
        map.put("imei", DeviceUtil.getImei(context));
        // Screen sizes are sent as strings, while isJailbreak, isAllowLocation and isTurnOn go in
        // as booleans.
        map.put("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(context)));
        map.put("screenHeight", String.valueOf(DeviceUtil.getScreenHeight(context)));
        map.put("deviceModel", DeviceUtil.getDeviceModel());
        map.put("bundleId", AppUtil.getPackageName(context));
        map.put("isJailbreak", DeviceUtil.isJailbreak());
        map.put("carrier",NetworkUtil.getCarrier(context));
        map.put("carrierName",NetworkUtil.getCarrierName(context));
        map.put("sn",DeviceUtil.getSerialNumber(context));
        map.put("timezone",DateTimeUtil.getTimeZone());
        // These two are fixed values and are not read from the device.
        map.put("isAllowLocation",false);
        map.put("isTurnOn",true);
        map.put("lang",DeviceUtil.getDeviceLanguage());
        map.put("clientVersion",AppUtil.getAppVersion(context));
        map.put("sdkVersion",IxriZaCore.getSdkVersion());
        map.put("osVersion",DeviceUtil.getOSVersion());
        map.put("userid",userId);
        map.put("devicetoken",token);
        map.put("pushChannel",pushChannel);
        return SdkRequestBodyFactory.createRequestBody(map);
    }

}

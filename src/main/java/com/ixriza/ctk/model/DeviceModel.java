/*
 * Collects device attributes and turns them into a flat key-value map for reporting. init must run
 * before getDeviceModelMap, because the map reads the stored context and the cached fields. init
 * reads values that stay fixed, such as hardware, screen, board and package. getDeviceModelMap
 * reads values that can change fresh on every call: ad ids, IMEI, battery, network, volume, used
 * storage and location. Many empty strings are replaced with "0" or "" so those keys get a default
 * value. All callers share one instance through getInstance.
 */
package com.ixriza.ctk.model;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.device.DeviceInfo;
import com.ixriza.ctk.report.LocationTracker;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

public class DeviceModel {
    /**
     * Set by init and passed by getDeviceModelMap to the identifier, location and live DeviceInfo
     * lookups. It stays null until init runs, so building the map first passes a null context to
     * those calls.
     */
    private Context context;
    private int platform;
    private String androidId;
    private String imei;
    private String mac;
    private String userAgent;
    private String sn;
    private int jailbreak;
    private String osVersion;
    private String cpu;
    /**
     * Starts as "" and init maps a null ABI back to "", so cpu_type is never reported as null.
     */
    private String cpuType = "";
    private long mem;
    private long stg;
    private String deviceModel;
    private int screenHeight;
    private int screenWidth;
    private int totalVolume;
    private String basebandVersion;
    private String board;
    private String deviceFingerprint;
    private String packageName;
    /**
     * Defaults to true until init reads the notification state, so a map built before init reports
     * push_on as 1.
     */
    private boolean isPushOn = true;

    /**
     * Set to true only as the last step of init, so it stays false if any earlier lookup in init
     * throws.
     */
    private boolean initialized = false;

    private DeviceModel() {

    }

    /**
     * The holder idiom creates the instance when SingletonHolder is first loaded, which the JVM
     * does once and thread-safely.
     */
    public static DeviceModel getInstance() {
        return DeviceModel.SingletonHolder.INSTANCE;
    }

    /**
     * Has no guard on initialized, so each call reads every cached field again and replaces it.
     */
    public void init(Context context) {
        this.context = context;
        platform = 1;
        androidId = DeviceInfo.getAndroidId(context);
        mac = DeviceInfo.getWifiMacAddress(context);
        // When the Wi-Fi lookup returns this fixed placeholder address, the address is read again
        // through the wlan0 lookup. Any other value, including null, is kept as it is.
        if ("02:00:00:00:00:00".equals(mac)) {
            mac = DeviceInfo.getWlan0MacAddress();
        }
        userAgent = DeviceInfo.getUserAgent(context);
        sn = DeviceInfo.getSerialNumber(context);
        jailbreak = DeviceInfo.getRootState();
        osVersion = DeviceInfo.getOsVersion();
        cpu = DeviceInfo.getCpuModel();
        cpuType = DeviceInfo.getCpuAbi();
        if (cpuType == null) {
            cpuType = "";
        }
        mem = DeviceInfo.getTotalMemory();
        stg = DeviceInfo.getTotalStorage();
        deviceModel = DeviceInfo.getModel();
        // A null Point is reported as a 0 by 0 screen rather than failing.
        Point point = DeviceInfo.getScreenSize(context);
        screenWidth = point == null ? 0 : point.x;
        screenHeight = point == null ? 0 : point.y;
        totalVolume = DeviceInfo.getMaxMediaVolume(context);
        basebandVersion = DeviceInfo.getRadioVersion();
        // The radio version is tried first, and a null or empty result falls back to the baseband
        // lookup.
        if (TextUtils.isEmpty(basebandVersion)) {
            basebandVersion = DeviceInfo.getBasebandVersion();
        }
        board = DeviceInfo.getBoard();
        deviceFingerprint = DeviceInfo.getFingerprint();
        packageName = DeviceInfo.getPackageName(context);
        isPushOn = DeviceInfo.isNotificationEnabled(context);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds a new HashMap on every call, so callers can change it freely. Values mix Integer,
     * Long, String and whatever the lookups return.
     */
    public Map<String, Object> getDeviceModelMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        String adId = IxriZaIdentifier.getInstance(context).getRealTimeAdId();
        // An empty ad id is reported as "0", and any other ad id is uppercased, so "ab-12" becomes
        // "AB-12".
        map.put("ad_id", TextUtils.isEmpty(adId) ? "0" : adId.toUpperCase());
        map.put("android_id", androidId);
        map.put("mac", mac);
        // The IMEI is fetched again on every call and kept in the field. An empty result falls
        // back to the library's stored IMEI data, which may itself be empty.
        imei = DeviceInfo.getDeviceId2(context);
        if (TextUtils.isEmpty(imei)) {
            imei = CTKLibrary.getInstance().getImeiData();
        }
        map.put("imei", imei);
        map.put("ua", userAgent);
        map.put("sn", sn);
        map.put("jbk", jailbreak);
        map.put("os", osVersion);
        map.put("cpu", cpu);
        map.put("cpu_type", cpuType);
        map.put("mem", mem);
        map.put("model", deviceModel);
        map.put("stg", stg);
        // Used storage is the total cached at init minus the available storage read now. For
        // example, a total of 64000 with 20000 available gives 44000, in whatever units DeviceInfo
        // returns.
        map.put("usg", stg - DeviceInfo.getAvailableStorage());
        map.put("hgt", screenHeight);
        map.put("wdt", screenWidth);
        map.put("tz", DeviceInfo.getTimeZoneName());
        // utm and fp are always the fixed string "0".
        map.put("utm", "0");
        map.put("fp", "0");
        String deviceLang = CTKLibrary.getInstance().getDeviceLang();
        map.put("dla", TextUtils.isEmpty(deviceLang) ? "" : deviceLang);
        map.put("net", DeviceInfo.getNetworkType(context));
        map.put("carrier", DeviceInfo.getSimOperator2(context));
        map.put("geo", LocationTracker.getInstance(context).hasLocationPermission() ? 1 : 0);
        map.put("ifid", IxriZaIdentifier.getInstance(context).getIfIdSync());
        map.put("ltid", CTKLibrary.getInstance().getLtid());
        map.put("batsts", DeviceInfo.getBatteryStatus(context));
        map.put("batlvl", DeviceInfo.getBatteryLevel(context));
        map.put("vol", DeviceInfo.getMediaVolume(context));
        map.put("tvol", totalVolume);
        map.put("board", board);
        map.put("bbv", basebandVersion);
        map.put("ssid", DeviceInfo.getWifiSsid(context));
        map.put("dfp", deviceFingerprint);
        LocationTracker locationTracker = LocationTracker.getInstance(context);
        // The same permission check that sets geo decides the coordinates. Without permission,
        // both lot and lat are the string "0".
        if (locationTracker.hasLocationPermission()) {
            map.put("lot", locationTracker.getLongitude());
            map.put("lat", locationTracker.getLatitude());
        } else {
            map.put("lot", "0");
            map.put("lat", "0");
        }
        // cv comes from SdkConfig, while sv further down comes from CTKLibrary. They are separate
        // sources with separate keys.
        String sdkVersion = com.ixriza.ctk.device.SdkConfig.getSdkVersion();
        map.put("cv", TextUtils.isEmpty(sdkVersion) ? "0" : sdkVersion);
        map.put("bundleid", packageName);
        map.put("if_version", IxriZaIdentifier.getIfIdVersion());
        String sdId = IxriZaIdentifier.getInstance(context).getSdIdSync();
        map.put("sdid", TextUtils.isEmpty(sdId) ? "" : sdId.toUpperCase());

        String kid = CTKLibrary.getInstance().getKingdomId();
        map.put("kid", TextUtils.isEmpty(kid) ? "0" : kid);
        String aid = CTKLibrary.getInstance().getAllianceId();
        map.put("aid", TextUtils.isEmpty(aid) ? "0" : aid);
        String uid = CTKLibrary.getInstance().getUserId();
        map.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
        String channel = CTKLibrary.getInstance().getChannel();
        // channel and the three gl_* values are stored with no default, so a null or empty value
        // passes through unchanged.
        map.put("channel", channel);
        String gameLanguage = CTKLibrary.getInstance().getGameLang();
        map.put("gla", TextUtils.isEmpty(gameLanguage) ? "" : gameLanguage);
        String sv = CTKLibrary.getInstance().getSdkVersion();
        map.put("sv", TextUtils.isEmpty(sv) ? "0" : sv);
        String apv = CTKLibrary.getInstance().getAppVersion();
        map.put("apv", TextUtils.isEmpty(apv) ? "0" : apv);
        String gv = CTKLibrary.getInstance().getGameVersion();
        map.put("gv", TextUtils.isEmpty(gv) ? "0" : gv);

        String glRenderer = CTKLibrary.getInstance().getGlRender();
        map.put("gl_renderer", glRenderer);
        String glVersion = CTKLibrary.getInstance().getGlVersion();
        map.put("gl_version", glVersion);
        String glVendor = CTKLibrary.getInstance().getGlVendor();
        map.put("gl_vendor", glVendor);

        String uuid = IxriZaIdentifier.getInstance(context).getUUID();
        String cacheAdId = IxriZaIdentifier.getInstance(context).getAdIdSync();
        // idfv and oaid are always empty strings here.
        map.put("idfv", "");
        map.put("oaid", "");
        map.put("uuid", TextUtils.isEmpty(uuid) ? "" : uuid);
        // Unlike ad_id, which is fetched in real time, this is the cached ad id. It gets the same
        // "0" default and uppercasing.
        map.put("cache_ad_id", TextUtils.isEmpty(cacheAdId) ? "0" : cacheAdId.toUpperCase());
        map.put("push_on", isPushOn ? 1 : 0);
        return map;
    }

    /**
     * Loaded only on the first getInstance call, which is what delays creating the instance.
     */
    private static class SingletonHolder {
        private static final DeviceModel INSTANCE = new DeviceModel();
    }
}

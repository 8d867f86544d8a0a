/*
 * Builds the signed JSON body for the network-quality upload and gathers the app and device
 * details that go into each record. buildRequestBody wraps every ping model in a record from
 * buildPingReportMap, which adds identifiers, a timestamp, buildAppInfo and buildDeviceInfo. The
 * list is serialized, URL-encoded as reqdata, signed together with appid and securemode, and sent
 * as JSON. The static probes read /proc files, StatFs and the WebView user agent, and each falls
 * back to 0 or an empty string on failure.
 */
package com.ixriza.sdk.component.networkanalytics.http;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.util.Utils;
import com.ixriza.sdk.component.networkanalytics.support.NetworkAnalyticsSignUtil;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetTraceReportBuilder {

    public static RequestBody buildRequestBody(List<NetTracePingReportModel> netPingLogList) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonParser jsonParser = new JsonParser();

        // Stays empty if serializing or encoding fails, because the catch below swallows the
        // error; the request is still signed and sent.
        String reqdata = "";
        try {
            List<JsonElement> reportMapList = new ArrayList<>();
            for (NetTracePingReportModel netPingLog : netPingLogList) {
                Map<String, Object> reportMap = buildPingReportMap(netPingLog);
                // Each record map becomes a JsonElement first, so the final list serializes as a
                // plain JSON array of objects.
                JsonElement jsonElement = jsonParser.parse(gson.toJson(reportMap));
                reportMapList.add(jsonElement);
            }
            // A one-record list becomes "[{...}]" and is then percent-encoded, for example '{' as
            // %7B and '"' as %22, with spaces as '+'.
            reqdata = URLEncoder.encode(gson.toJson(reportMapList), "UTF-8");
        } catch (Exception ex) {
        }

        // Only these three entries are signed; "sign" is added after the signature is computed, so
        // it is not part of its own input.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", NetworkAnalyticsSignUtil.appId);
        params.put("securemode", "MD5");
        params.put("reqdata", reqdata);

        String sign = "";
        try {
            // On failure the error is logged and an empty sign is sent.
            sign = NetworkAnalyticsSignUtil.sign(params);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        params.put("sign", sign);
        // The outer body is a JSON object whose top-level string fields are appid, securemode,
        // reqdata and sign.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(params));
    }

    private static Map<String, Object> buildPingReportMap(NetTracePingReportModel netPingLog) {
        Map<String, Object> params = new HashMap<>();
        String adId;
        // When isChinaVersion() is true, the Android ID fills adId; otherwise the identifier's
        // getAdId() value is used.
        if (IxriZaIdentifier.isChinaVersion()) {
            adId = DeviceUtil.getAndroidId(IxriZaCore.getApplicationContext());
        } else {
            adId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAdId();
        }

        params.put("adId", adId);
        params.put("appId", IxriZaCore.getGameAppId());
        params.put("ltDeviceId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync());
        params.put("sdkVersion", IxriZaCore.getSdkVersion());
        // Milliseconds since the epoch, as a string, taken separately for each record.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("platform", "android");
        // App and device details are gathered again for every record, so a list of n results
        // carries them n times.
        params.put("appInfo", buildAppInfo());
        params.put("deviceInfo", buildDeviceInfo());
        params.put("netTrace", netPingLog.generateReportMap());
        return params;
    }

    private static Map<String, Object> buildAppInfo() {
        Map<String, Object> appInfo = new HashMap<>();
        appInfo.put("appLang", IxriZaCore.getGameLanguageStr());
        appInfo.put("channel", IxriZaCore.getGameChannel());
        appInfo.put("packageName", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        appInfo.put("version", AppUtil.getAppVersion(IxriZaCore.getApplicationContext()));
        return appInfo;
    }

    private static Map<String, Object> buildDeviceInfo() {
        Context context = IxriZaCore.getApplicationContext();
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("deviceLang", DeviceUtil.getDeviceLanguage());
        deviceInfo.put("network", NetworkUtil.getNetworkType(context));
        deviceInfo.put("androidid", DeviceUtil.getAndroidId(context));
        deviceInfo.put("imei", DeviceUtil.getImei(context));
        deviceInfo.put("sn", DeviceUtil.getSerialNumber(context));
        deviceInfo.put("carrier", NetworkUtil.getCarrier(context));
        deviceInfo.put("cpu", getCpuName());
        deviceInfo.put("deviceModel", DeviceUtil.getDeviceModel());
        deviceInfo.put("fullStorage", getTotalStorageMb());
        deviceInfo.put("freeStorage", getFreeStorageMb());
        deviceInfo.put("jailbreak", DeviceUtil.isJailbreak());
        deviceInfo.put("mac", DeviceUtil.getMacAddress(context));
        deviceInfo.put("mem", getTotalMemoryMb());
        deviceInfo.put("osVersion", DeviceUtil.getOSVersion());
        // Screen sizes and free storage are sent as strings, while total storage and memory are
        // numbers; changing these types changes the JSON.
        deviceInfo.put("screenHeight", String.valueOf(DeviceUtil.getScreenHeight(context)));
        deviceInfo.put("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(context)));
        deviceInfo.put("timezone", DateTimeUtil.getTimeZone());
        deviceInfo.put("userAgent", getUserAgent());

        return deviceInfo;
    }

    /**
     * 获取CPU名称，没有时返回空字符串
     */
    public static String getCpuName() {
        // Scans /proc/cpuinfo for the first line whose key is Hardware. For example, "Hardware\t:
        // Some SoC" splits on ':' into "Hardware" and "Some SoC". Lines without a colon are
        // skipped, spaces in keys become underscores, and only the text between the first and
        // second colon is kept. Returns "" when no such line exists.
        try {
            String cpuName = "";
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = "";
            while ((text = br.readLine()) != null) {
                String[] array = text.split(":");
                if (array.length <= 1)
                    continue;
                String key = array[0].trim().replace(" ", "_");
                String value = array[1].trim();
                if ("Hardware".equals(key)) {
                    cpuName = value;
                    break;
                }
            }
            br.close();
            return cpuName;
        } catch (Throwable ex) {
            Utils.loge("获取CPU名称失败！");
            return "";
        }
    }

    /**
     * 获取设备内存总空间(单位Mb)
     */
    private static long getTotalStorageMb() {
        // Covers the whole data partition, not just free space: block size times block count,
        // divided by 1024*1024. With 4096-byte blocks and 8,000,000 blocks that is 32,768,000,000
        // bytes, or 31250 MB. Stays 0 if StatFs fails.
        long total = 0;
        try {
            StatFs fileStats = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = fileStats.getBlockSize();
            long totalSize = fileStats.getBlockCount() * blockSize;
            total = totalSize / (1024 * 1024);
        } catch (Throwable ex) {
            Utils.loge("获取设备内存总空间大小失败！");
        }
        return total;
    }

    /**
     * 获取空余的内存总空间(单位Mb)
     */
    public static String getFreeStorageMb() {
        String freeSpace = "";
        try {
            // Measures the external storage directory, unlike the total, which uses the data
            // directory. For example, 4096-byte blocks with 262144 available give 1073741824
            // bytes, returned as "1024". Stays "" on failure.
            StatFs fsInfo = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize;
            long availableBlocks;
            // The long-returning StatFs getters exist from API 18 (JELLY_BEAN_MR2); older devices
            // use the int versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fsInfo.getBlockSizeLong();
                availableBlocks = fsInfo.getAvailableBlocksLong();
            } else {
                blockSize = fsInfo.getBlockSize();
                availableBlocks = fsInfo.getAvailableBlocks();
            }
            freeSpace = String.valueOf((blockSize * availableBlocks) / (1024 * 1024));
        } catch (Throwable ex) {
            Utils.loge("获取空余的总空间大小失败！");
        }
        return freeSpace;
    }

    /**
     * 获取总RAM大小
     *
     * @return 总RAM大小(兆)
     */
    public static long getTotalMemoryMb() {
        long mb = 0;
        try {
            // MemTotal is listed in kB: "MemTotal:  3891204 kB" keeps "3891204 kB" after the
            // colon, its first token parses to 3891204, and 3891204 / 1024 gives 3800 MB. If no
            // MemTotal line is found, parsing "" throws, the inner catch prints the trace, and 0
            // is returned.
            String path = "/proc/meminfo";
            String firstLine = "";
            long totalRam = 0;
            try {
                FileReader fileReader = new FileReader(path);
                BufferedReader br = new BufferedReader(fileReader, 8192);
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (line.contains("MemTotal")) {
                        String[] arrayOfString = line.split(":");
                        firstLine = arrayOfString[1].trim();
                    }
                }
                br.close();

                String[] arrayOfString = firstLine.split(" ");
                totalRam = Long.parseLong(arrayOfString[0].trim());

            } catch (Exception e) {
                e.printStackTrace();
            }
            mb = totalRam / 1024;
        } catch (Throwable ex) {
            Utils.loge("获取设备总内存大小失败！");
        }
        return mb;
    }

    /**
     * 获取UserAgent字符串
     */
    public static String getUserAgent() {
        try {
            String userAgent;
            // From API 17 the WebView default user agent is used; if that call throws, or on older
            // devices, the http.agent system property is used instead.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(IxriZaLogger.context);
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Throwable ex) {
            Utils.loge("获取UserAgent失败！");
            return "";
        }
    }
}

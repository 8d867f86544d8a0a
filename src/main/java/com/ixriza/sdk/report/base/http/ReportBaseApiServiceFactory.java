/*
 * Supplies HTTP service objects for the data-report and kafka-report endpoints and builds the JSON
 * body for a kafka-report event. Both services share one interface type and differ only in the
 * base URL name looked up in SdkHttpUrlManager. The event body wraps the caller's context map with
 * identity and time fields from the SDK core. It also signs the topic and time with a key
 * decrypted from an app resource.
 */
package com.ixriza.sdk.report.base.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReportBaseApiServiceFactory {
    /**
     * Decrypted once when the class loads, which requires IxriZaCore's Application to be set up
     * before this class is first used.
     */
    private final static String KAFKA_KEY =
            DecryptUtil.decrypt(IxriZaCore.getApplication().getString(R.string.kafka_key));

    public static SdkBusinessDataReportApiService getBusinessDataReportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("dataReport"),
                SdkBusinessDataReportApiService.class);
    }

    public static SdkBusinessDataReportApiService getKafkaBusinessDataReportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("kafkaReport"),
                SdkBusinessDataReportApiService.class);
    }

    public static RequestBody createReportToKafkaRequestBody(String topic, String name, Map<String, Object> cxt) {
        // One time value is reused for the top-level time, the sign, and the when and createtime
        // fields, so all four always agree.
        long when = DateTimeUtil.getCurrentTimeBySecond();
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("topic", topic);
        reqParams.put("time", when);
        // Plain concatenation with no separators: topic "login" and time 100 give the md5 of
        // "login100" followed by the key.
        reqParams.put("sign", EncryptUtil.md5(topic + when + KAFKA_KEY));
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("when", when);
        dataParams.put("where", "");
        dataParams.put("what", "sdk");
        // A null or empty context becomes a new empty map, so cxt is always written as a JSON
        // object.
        if (cxt == null || cxt.isEmpty()) {
            dataParams.put("cxt", new HashMap<>());
        } else {
            dataParams.put("cxt", cxt);
        }

        Map<String, Object> whom = new HashMap<>();
        whom.put("name", name);
        whom.put("createtime", when);
        whom.put("platform", "android");
        // The device id here comes from getDeviceId, while the business-data path in
        // BusinessDataReporter uses getSdId.
        whom.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        whom.put("appid", IxriZaCore.getGameAppId());
        whom.put("userid", AccountProvider.getUserId());
        whom.put("serverid", IxriZaCore.getGameServerId());
        whom.put("gameuid", IxriZaCore.getGamePlayerId());
        whom.put("lang", IxriZaCore.getGameLanguageStr());
        dataParams.put("whom", whom);
        reqParams.put("data", dataParams);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(reqParams));
        return body;
    }
}

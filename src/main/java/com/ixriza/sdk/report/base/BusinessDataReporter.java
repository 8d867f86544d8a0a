/*
 * Sends two kinds of report over IxriZaHttp, each built inside a generator that IxriZaHttp runs.
 * The first is a signed business event to the data-report service. The second is a topic event to
 * the kafka-report service, whose body comes from ReportBaseApiServiceFactory. The business body
 * gathers game, account, device and language fields from the SDK core and is encoded, then
 * buildSign signs it with the app key and a timestamp. Results go to observers created with toast
 * display off, and both public methods return nothing to the caller.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.http.KafkaReportHttpResultObserver;
import com.ixriza.sdk.report.base.http.ReportBaseApiServiceFactory;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton reporter that sends business events to the data-report service and Kafka-style events
 * to the kafka-report service, both asynchronously through IxriZaHttp.
 */
public class BusinessDataReporter {
    private BusinessDataReporter() {
    }

    /**
     * Returns the single instance held by InstanceHolder; the JVM creates it the first time
     * InstanceHolder is touched, so no locking is needed here.
     */
    public static BusinessDataReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 上报业务数据，请求体经过签名
     */
    public void reportBusinessData(final String name, final Map<String, Object> data) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                              @Override
                              public Observable<SdkHttpResult> generateObservable() {
                                  String timestamp;
                                  Map<String, Object> body;
                                  Map<String, Object> request;
                                  // A null data gets a fresh map; otherwise the standard fields
                                  // below are written into the caller's own map, replacing any
                                  // entries the caller gave under the same keys.
                                  if (data == null) {
                                      body = new HashMap<>();
                                  } else {
                                      body = data;
                                  }
                                  // These seven fields are read from the SDK core inside the
                                  // generator, so they reflect account and game state at the
                                  // moment the generator runs.
                                  body.put("appId", IxriZaCore.getGameAppId());
                                  body.put("userId", AccountProvider.getUserId());
                                  body.put("serverId", IxriZaCore.getGameServerId());
                                  body.put("lang", IxriZaCore.getGameLanguageStr());
                                  body.put("platform", DeviceUtil.getOS());
                                  body.put("appUserId", SocialProvider.getSocialUserId());
                                  body.put("deviceId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
                                  // One timestamp string is taken here and used for both the
                                  // request field and the sign; taking them separately could let
                                  // the two differ and fail the server's check.
                                  timestamp = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                                  request = new HashMap<>();
                                  request.put("appid", IxriZaCore.getGameAppId());
                                  request.put("name", name);
                                  // The request carries the encoded body string, not the map; the
                                  // sign below is built from a second encode of the same unchanged
                                  // map, so any change to body after this point would make the two
                                  // disagree.
                                  request.put("body", SdkHttpUtil.encode(body));
                                  request.put("timestamp", timestamp);
                                  request.put("sign", buildSign(timestamp, SdkHttpUtil.encode(body)));
                                  // The request map goes through createRequestBodyOriginal to the
                                  // service bound to the dataReport base URL.
                                  return ReportBaseApiServiceFactory.getBusinessDataReportApiService()
                                          .businessDataReport(SdkRequestBodyFactory.createRequestBodyOriginal(request));
                              }
                          }, new SimpleSdkHttpResultObserver(false)
        );
    }

    /**
     * Sign is MD5 over "appid=<id>&body=<encoded>&timestamp=<ts>" with the app key appended with
     * no separator, e.g. "appid=1&body=x&timestamp=100" + key. Key order and spelling must match
     * the server.
     */
    private String buildSign(String timestamp, String body) {
        StringBuilder stringBuilder = new StringBuilder();
        String appId = IxriZaCore.getGameAppId();
        StringBuilder paramsStringBuilder = new StringBuilder();
        paramsStringBuilder.append("appid").append("=").append(appId)
                .append("&").append("body").append("=").append(body)
                .append("&").append("timestamp").append("=").append(timestamp);
        // The app key is appended after the whole parameter string and is never a request field,
        // so it is not sent in the request itself.
        stringBuilder.append(paramsStringBuilder.toString()).append(IxriZaCore.getGameAppKey());
        return EncryptUtil.md5(stringBuilder.toString());
    }

    /**
     * 上报到Kafka
     */
    public void reportToKafka2(final String topic, final String name, final Map<String, Object> params) {
        // Topic, time, sign and the event body for this path are all built by
        // createReportToKafkaRequestBody when the generator runs.
        IxriZaHttp.execute(new IAsyncObservableGenerator<KafkaReportHttpResultModel>() {
            @Override
            public Observable<KafkaReportHttpResultModel> generateObservable() {
                return ReportBaseApiServiceFactory.getKafkaBusinessDataReportApiService()
                        .reportToKafka(ReportBaseApiServiceFactory.createReportToKafkaRequestBody(topic, name, params));
            }
        }, new KafkaReportHttpResultObserver(false) {
            // The decoded reply text is ignored; failures still go through the base observer,
            // which logs them and calls its empty default onFailed.
            @Override
            protected void onSuccess(String s) throws Exception {

            }
        });
    }

    /**
     * Lazy holder: INSTANCE is created under the JVM's class-initialization lock on first access,
     * giving one instance without explicit synchronization.
     */
    private static class InstanceHolder {
        private static final BusinessDataReporter INSTANCE = new BusinessDataReporter();
    }
}

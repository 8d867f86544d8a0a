/*
 * Builds the OkHttp JSON bodies for billing calls. createReportBody encodes a request map and
 * passes it to buildSignedBody, which adds client and time fields and a sign, then AES-encrypts
 * the whole JSON. createKafkaReportBody instead sends plain JSON with an MD5 sign over topic and
 * time, and encrypts only the extra context.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodies {

  /**
   * Set on the first Kafka body and reused for the rest of the process; null until then.
   */
  private static String kafkaKey;

  static RequestBody createReportBody(Map<String, Object> reqMap) {
    String reqData;
    // A null map is sent as an encoded empty map, so reqdata is always present.
    if (reqMap == null) {
      reqData = SdkHttpUtil.encode(new HashMap<String, Object>());
    } else {
      reqData = SdkHttpUtil.encode(reqMap);
    }
    return buildSignedBody(reqData);
  }


  private static RequestBody buildSignedBody(String reqData) {
    Map<String, Object> signMap = new HashMap<>();
    signMap.put("clientversion", IxriZaCore.getSdkVersion());
    signMap.put("appid", IxriZaCore.getGameAppId());
    signMap.put("timestamp", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
    signMap.put("reqdata", reqData);
    signMap.put("securemode", "MD5");
    // The sign is computed before its own put, so it covers only the other five fields.
    signMap.put("sign", SdkHttpUtil.sign(signMap));
    LogUtil.d("before:" + SdkHttpUtil.mapToJsonStr(signMap));
    // Only the encrypted string goes on the wire, though the content type still says JSON.
    String encrypt = CryptUtil.aesEncrypt(SdkHttpUtil.mapToJsonStr(signMap));
    return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), encrypt);
  }

  public static RequestBody createKafkaReportBody(String topic, String event, Map<String, Object> extra, PayInfo payInfo) {
    // This needs the application to be set. The key is read from the string resource named
    // kafka_key, looked up by name at run time, and decrypted only once.
    if(TextUtils.isEmpty(kafkaKey)) {
      String encrypt =  IxriZaCore.getApplication().
              getString(IxriZaCore.getApplication().getResources().getIdentifier("kafka_key", "string",
                      IxriZaCore.getApplication().getPackageName()));
      kafkaKey = DecryptUtil.decrypt(encrypt);
    }

    // A single read feeds time, when and createtime, so all three match. For example, topic "pay"
    // at second 100 is signed as md5("pay100" + kafkaKey).
    long currentTimeBySecond = DateTimeUtil.getCurrentTimeBySecond();

    Map<String, Object> root = new HashMap<>();
    root.put("topic", topic);
    root.put("time", currentTimeBySecond);
    root.put("sign", EncryptUtil.md5(topic + currentTimeBySecond + kafkaKey));

    Map<String, Object> data = new HashMap<>();
    data.put("when", currentTimeBySecond);
    data.put("where", "");
    data.put("what", "sdk");

    // cxt changes type: it is an empty JSON object when there is no extra data, and otherwise an
    // AES-encrypted string of the extra map's JSON.
    if(extra == null || extra.isEmpty()) {
      data.put("cxt", new HashMap<>());
    } else {
      String cxtStr = SdkHttpUtil.mapToJsonStr(extra);
      cxtStr = CryptUtil.aesEncrypt(cxtStr);
      data.put("cxt", cxtStr);
    }

    Map<String, Object> whom = new HashMap<>();
    whom.put("name", event);//事件
    whom.put("createtime", currentTimeBySecond);//unix时间戳，单位：秒
    whom.put("platform", "android");//平台
    whom.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
    whom.put("appid", IxriZaCore.getGameAppId());
    whom.put("userid", AccountProvider.getUserId());//用户id
    whom.put("serverid", IxriZaCore.getGameServerId());//服务器id
    whom.put("gameuid", IxriZaCore.getGamePlayerId());//游戏ID
    whom.put("lang", IxriZaCore.getGameLanguageStr());//用户所属国家/地区的语言
    whom.put("sdkVersion", IxriZaCore.getSdkVersion());//SDK版本
    whom.put("gameVersion", IxriZaCore.getGameVersion());//游戏版本
    whom.put("bundleid", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));//游戏的包名
    whom.put("channel", IxriZaCore.getGameChannel());//安装渠道
    // Without a PayInfo, both ids are sent as empty strings, so the keys are always present.
    if(payInfo != null) {
      whom.put("zoneid", payInfo.getZoneId());//游戏区服ID
      whom.put("roleid", payInfo.getRoleId());//角色ID
    } else {
      whom.put("zoneid", "");//游戏区服ID
      whom.put("roleid", "");//角色ID
    }

    data.put("whom", whom);
    root.put("data", data);
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(root));
  }

}

/*
 * Sends SDK report calls to Firebase Analytics through a lazily created singleton whose
 * constructor binds the analytics instance. initialize stores the config, sets Remote Config
 * defaults and starts an asynchronous fetch. When the fetch completes, each of three named Remote
 * Config keys whose boolean is true is logged as an analytics event. After initialization, each
 * flag-gated report method checks the config with checkConfig and logs only when its eventStatus
 * flag is true, mostly under Firebase's lowercase standard event names.
 */
package com.ixriza.sdk.report.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseReportInstance implements IReportInstance {

  private static volatile FirebaseReportInstance instance;

  /**
   * Holds the Remote Config keys read by the fetch listener. initialize appends to it without
   * clearing, so each call adds the three names again.
   */
  private List<String> eventNames = new ArrayList<>(3);
  private FirebaseAnalytics analytics;
  /**
   * Set in initialize, so the completion listener always reads from the instance that started the
   * fetch.
   */
  private FirebaseRemoteConfig remoteConfig;

  /**
   * Stays null until initialize, and checkConfig rejects report calls until then.
   */
  private SDKConfig.FirebaseReportConfig config;

  /**
   * FirebaseAnalytics is bound here in the constructor, so IxriZaCore must already hold the
   * application context when getInstance is first called.
   */
  private FirebaseReportInstance() {
    analytics = FirebaseAnalytics.getInstance(IxriZaCore.getApplicationContext());
  }

  public static FirebaseReportInstance getInstance() {
    // The double-checked locking pairs with the volatile field so that only one instance and one
    // analytics binding are created.
    if (instance == null) {
      synchronized (FirebaseReportInstance.class) {
        if (instance == null) {
          instance = new FirebaseReportInstance();
        }
      }
    }
    return instance;
  }

  /**
   * Package-private and called once by the module service, before registration. It must run before
   * any report call, otherwise checkConfig throws.
   */
  void initialize(SDKConfig.FirebaseReportConfig config) {
    this.config = config;
    remoteConfig = FirebaseRemoteConfig.getInstance();
    eventNames.add("Will_Churn");
    eventNames.add("Will_Tutorial");
    eventNames.add("Will_Pay");

    // Outside the release environment, the minimum fetch interval is set to 0 so every fetch
    // reaches the server instead of reusing cached values. Release builds keep Firebase's default
    // interval.
    if(IxriZaCore.getHttpEnvironment() != OneMTSDKHttpEnvironment.RELEASE){
      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
          .setMinimumFetchIntervalInSeconds(0)
          .build();
      remoteConfig.setConfigSettingsAsync(configSettings);
    }

    // The bundled XML defaults supply values for any key that the fetch does not deliver. A key
    // missing from both reads as false.
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    // fetchAndActivate is asynchronous, so initialize returns before these events are logged.
    remoteConfig.fetchAndActivate()
        .addOnCompleteListener(new OnCompleteListener<Boolean>() {
          @Override
          public void onComplete(Task<Boolean> task) {
            // The outcome is only logged. The loop below runs in both cases, and after a failure
            // it reads previously activated values or the defaults.
            if (task.isSuccessful()) {
              LogUtil.d("remote config fetch succeed");
            } else {
              LogUtil.d("remote config fetch failed");
            }
             // For example, if only Will_Pay reads true, one Will_Pay event with an empty bundle
             // is logged and the other two are only written to the debug log.
             for (String eventName : eventNames) {
                boolean willEvent = remoteConfig.getBoolean(eventName);
                if(willEvent){
                    analytics.logEvent(eventName, new Bundle());
                    LogUtil.d(eventName + " is true");
                }else{
                    LogUtil.d(eventName + " is false");
                }
            }
          }
        });

  }

  /**
   * The message tells the developer to check the report.firebase section of onemt-sdk-config.json.
   */
  private void checkConfig() {
    if (config == null || config.eventStatus == null) {
      throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.firebase内容是否正确！");
    }
  }

  @Override public IxriZaDataPlatform getPlatformName() {
    return IxriZaDataPlatform.FIREBASE;
  }

  @Override public void reportActivate() { }

  @Override public void reportStartup() { }

  @Override public void reportLogin() { }

  @Override public void reportRegister() {
    checkConfig();
    if (!config.eventStatus.Register) {
      return;
    }
    analytics.logEvent("Register", null);
  }

  @Override public void reportClientEvent(String key, Map<String, Object> data) { }

  @Override public void reportEvent(String key, Map<String, String> data) { }

  @Override public void reportChannel(Map<String, Object> data) { }

  @Override public void reportError(String errorCode, String errorName) { }

  @Override public void reportSdkReport(String key, String data) { }

  @Override public void reportSdkReport(Map<String, Object> extra) { }

  @Override public void reportRetentions(int dayCount) {
    checkConfig();
    // Only day counts 2, 3 and 7 log, and each also needs its own flag. Other counts do nothing.
    switch (dayCount) {
      case 2:
        if (config.eventStatus.Day2Active) {
          analytics.logEvent("Day2Active", null);
        }
        break;
      case 3:
        if (config.eventStatus.Day3Active) {
          analytics.logEvent("Day3Active", null);
        }
        break;
      case 7:
        if (config.eventStatus.Day7Active) {
          analytics.logEvent("Day7Active", null);
        }
        break;
    }
  }

  @Override public void reportOnline() {
    checkConfig();
    if (!config.eventStatus.Online) {
      return;
    }
    analytics.logEvent("Online", null);
  }

  @Override public void reportFinishGuide() {
    checkConfig();
    if (!config.eventStatus.FinishGuide) {
      return;
    }
    analytics.logEvent("tutorial_complete", null);
  }

  @Override public void reportLevelUp(String level) {
    checkConfig();
    if (!config.eventStatus.LevelUp) {
      return;
    }
    // Firebase's level_up event takes the level under the "level" key, and a second custom event
    // appends the level, for example "LevelUp5".
    Bundle levelBundle = new Bundle();
    levelBundle.putString("level", level);
    analytics.logEvent("level_up", levelBundle);
    analytics.logEvent("LevelUp" + level, null);
  }

  @Override public void reportStartCheckOut() {
    checkConfig();
    if (!config.eventStatus.StartCheckOut) {
      return;
    }
    analytics.logEvent("InitiatedCheckout", null);
  }

  @Override public void reportCancelPay() {
    checkConfig();
    if (!config.eventStatus.CancelPay) {
      return;
    }
    analytics.logEvent("CancelPay", null);
  }

  @Override public void reportPay(String amount) {
    checkConfig();
    if (!config.eventStatus.Pay) {
      return;
    }
    Bundle payBundle = new Bundle();
    // A null or non-numeric amount throws inside the try and is ignored, so the Pay event is sent
    // with value 0.0.
    double amountDouble = 0.0;
    try {
      amountDouble = Double.valueOf(amount);
    } catch (Exception ignore) {
    }
    // Value and currency go in the bundle, and the currency is always USD. For example, "9.99" is
    // sent as value 9.99 with currency USD.
    payBundle.putDouble("value", amountDouble);
    payBundle.putString("currency", "USD");
    analytics.logEvent("Pay", payBundle);
  }

  @Override public void reportJoinGroup() {
    checkConfig();
    if (!config.eventStatus.JoinGroup) {
      return;
    }
    analytics.logEvent("join_group", null);
  }

  @Override public void reportAlliance() {
    checkConfig();
    if (!config.eventStatus.Alliance) {
      return;
    }
    analytics.logEvent("Alliance", null);
  }

  @Override public void reportPvp() {
    checkConfig();
    if (!config.eventStatus.Pvp) {
      return;
    }
    analytics.logEvent("PostScore", null);
  }

  @Override public void reportEnterGameStore() {
    checkConfig();
    if (!config.eventStatus.EnterGameStore) {
      return;
    }
    analytics.logEvent("select_content", null);
  }

  @Override public void reportEnterGiftBagStore() {
    checkConfig();
    if (!config.eventStatus.EnterGiftBagStore) {
      return;
    }
    analytics.logEvent("present_offer", null);
  }

  @Override public void reportGetGift() {
    checkConfig();
    if (!config.eventStatus.GetGift) {
      return;
    }
    analytics.logEvent("GetGift", null);
  }

  @Override public void reportConsumerGold() {
    checkConfig();
    if (!config.eventStatus.ConsumerGold) {
      return;
    }
    analytics.logEvent("spend_virtual_currency", null);
  }

  @Override public void reportShare() {
    checkConfig();
    if (!config.eventStatus.Share) {
      return;
    }
    analytics.logEvent("share", null);
  }

  @Override public void reportCustomEvent(String eventName, Bundle params) {
    checkConfig();
    // Custom events skip the eventStatus flags and need only a loaded config.
    analytics.logEvent(eventName, params);
  }

  @Override public void reportRoleGender(int gender) {
    checkConfig();
    // Gender 1 selects the male event and 2 the female event, each gated by its flag. Other values
    // log nothing.
    if (gender == 1) {
      if (config.eventStatus.MaleFirstOnline) {
        analytics.logEvent("MaleFirstOnline", null);
      }
    } else if (gender == 2) {
      if (config.eventStatus.FemaleFirstOnline) {
        analytics.logEvent("FemaleFirstOnline", null);
      }
    }
  }

  @Override public void reportRoleGenderRetention(int gender, int dayCount) {
    checkConfig();
    // An empty or null name from the helper means no retention event applies for this gender and
    // day count.
    String eventName =
        ReportBaseInfoUtils.roleGenderRetentionEventName(gender, dayCount, config.eventStatus);
    if (!TextUtils.isEmpty(eventName)) {
      analytics.logEvent(eventName, null);
    }
  }
}

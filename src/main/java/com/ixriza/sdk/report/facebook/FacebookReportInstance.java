/*
 * Sends SDK report calls to Facebook's AppEventsLogger through a lazily created singleton.
 * ReportFacebookModuleService must call initialize first, because it sets the config and activates
 * the app before creating the logger. Each reporting method that uses a flag calls checkConfig,
 * which throws while the config or its eventStatus is missing, and logs only if the matching
 * boolean in eventStatus is true. Some SDK events map to Facebook's standard fb_mobile_* names,
 * others to plain custom names, and several callbacks do nothing here.
 */
package com.ixriza.sdk.report.facebook;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FacebookReportInstance implements IReportInstance {
  /**
   * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
   * non-null instance also sees it fully constructed.
   */
  private static volatile FacebookReportInstance instance;
  /**
   * Stays null until initialize runs, and checkConfig rejects every report call until then.
   */
  private SDKConfig.FacebookReportConfig config;
  /**
   * Created in initialize after activateApp, so report methods can use it only after
   * initialization.
   */
  private AppEventsLogger logger;

  private FacebookReportInstance() {}

  public static FacebookReportInstance getInstance() {
    // The first check skips the lock on the common path, and the second check inside the lock
    // stops two racing threads from each creating an instance.
    if (instance == null) {
      synchronized (FacebookReportInstance.class) {
        if (instance == null) {
          instance = new FacebookReportInstance();
        }
      }
    }
    return instance;
  }

  /**
   * Package-private, so only the module service in this package can call it. It must run before
   * any report method, and the Application comes from IxriZaCore rather than from a
   * caller-supplied context.
   */
  void initialize(String appId, SDKConfig.FacebookReportConfig config) {
    this.config = config;
    Application application = IxriZaCore.getApplication();
    AppEventsLogger.activateApp(application, appId);
    this.logger = AppEventsLogger.newLogger(application);
  }

  /**
   * Shared guard at the top of each reporting method that uses a flag. The message tells the
   * developer to check the report.facebook section of onemt-sdk-config.json.
   */
  private void checkConfig() {
    if (config == null || config.eventStatus == null) {
      throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.facebook内容是否正确！");
    }
  }

  @Override public IxriZaDataPlatform getPlatformName() {
    return IxriZaDataPlatform.FACEBOOK;
  }

  /**
   * Activation, startup and login are not sent to Facebook.
   */
  @Override public void reportActivate() { }

  @Override public void reportStartup() { }

  @Override public void reportLogin() { }

  @Override public void reportRegister() {
    checkConfig();
    if (!config.eventStatus.Register) {
      return;
    }
    logger.logEvent("Register");
  }

  @Override public void reportClientEvent(String key, Map<String, Object> data) { }

  @Override public void reportEvent(String key, Map<String, String> data) { }

  @Override public void reportChannel(Map<String, Object> data) { }

  @Override public void reportError(String errorCode, String errorName) { }

  @Override public void reportSdkReport(String key, String data) { }

  @Override public void reportSdkReport(Map<String, Object> extra) { }

  @Override public void reportRetentions(int dayCount) {
    checkConfig();
    // Only day counts 2, 3 and 7 have events. Any other value, for example 5, matches no case and
    // logs nothing.
    switch (dayCount) {
      case 2:
        if (config.eventStatus.Day2Active) {
          logger.logEvent("Day2Active");
        }
        break;
      case 3:
        if (config.eventStatus.Day3Active) {
          logger.logEvent("Day3Active");
        }
        break;
      case 7:
        if (config.eventStatus.Day7Active) {
          logger.logEvent("Day7Active");
        }
        break;
    }
  }

  @Override public void reportOnline() {
    checkConfig();
    if (!config.eventStatus.Online) {
      return;
    }
    logger.logEvent("Online");
  }

  @Override public void reportFinishGuide() {
    checkConfig();
    if (!config.eventStatus.FinishGuide) {
      return;
    }
    logger.logEvent("fb_mobile_tutorial_completion", null);
  }

  @Override public void reportLevelUp(String level) {
    checkConfig();
    if (!config.eventStatus.LevelUp) {
      return;
    }
    Bundle levelBundle = new Bundle();
    // Two events are logged: the standard level event with an fb_level parameter, and a custom
    // event whose name ends with the level. For example, level "12" gives "LevelUp12".
    levelBundle.putString("fb_level", level);
    logger.logEvent("fb_mobile_level_achieved", levelBundle);
    logger.logEvent("LevelUp" + level);
  }

  @Override public void reportStartCheckOut() {
    checkConfig();
    if (!config.eventStatus.StartCheckOut) {
      return;
    }
    logger.logEvent("fb_mobile_initiated_checkout", null);
  }

  @Override public void reportCancelPay() {
    checkConfig();
    if (!config.eventStatus.CancelPay) {
      return;
    }
    logger.logEvent("CancelPay", null);
  }

  @Override public void reportPay(String amount) {
    checkConfig();
    if (!config.eventStatus.Pay) {
      return;
    }
    // A null or unparseable amount, such as "abc", throws inside the try and is ignored, so a
    // zero-value purchase is still logged.
    double amountFloat = 0;
    try {
      amountFloat = Double.parseDouble(amount);
    } catch (Exception ignore) {

    }
    // The currency is always USD whatever the amount's origin. For example, "4.99" is logged as
    // BigDecimal 4.99 USD.
    logger.logPurchase(BigDecimal.valueOf(amountFloat), Currency.getInstance("USD"));
  }

  @Override public void reportJoinGroup() {
    checkConfig();
    if (!config.eventStatus.JoinGroup) {
      return;
    }
    logger.logEvent("JoinGroup", null);
  }

  @Override public void reportAlliance() {
    checkConfig();
    if (!config.eventStatus.Alliance) {
      return;
    }
    logger.logEvent("Alliance", null);
  }

  @Override public void reportPvp() {
    checkConfig();
    if (!config.eventStatus.Pvp) {
      return;
    }
    logger.logEvent("PostScore", null);
  }

  @Override public void reportEnterGameStore() {
    checkConfig();
    if (!config.eventStatus.EnterGameStore) {
      return;
    }
    logger.logEvent("SelectContent", null);
  }

  @Override public void reportEnterGiftBagStore() {
    checkConfig();
    if (!config.eventStatus.EnterGiftBagStore) {
      return;
    }
    logger.logEvent("PresentOffer", null);
  }

  @Override public void reportGetGift() {
    checkConfig();
    if (!config.eventStatus.GetGift) {
      return;
    }
    logger.logEvent("GetGift", null);
  }

  @Override public void reportConsumerGold() {
    checkConfig();
    if (!config.eventStatus.ConsumerGold) {
      return;
    }
    logger.logEvent("SpendVirtualCurrency", null);
  }

  @Override public void reportShare() {
    checkConfig();
    if (!config.eventStatus.Share) {
      return;
    }
    logger.logEvent("Share", null);
  }

  @Override public void reportCustomEvent(String eventName, Bundle params) {
    checkConfig();
    // Custom events skip the eventStatus flags and only need a loaded config.
    logger.logEvent(eventName, params);
  }

  @Override public void reportRoleGender(int gender) {
    checkConfig();
    // Gender 1 selects the male first-online event and 2 the female one, each gated by its own
    // flag. Any other value logs nothing.
    if (gender == 1) {
      if (config.eventStatus.MaleFirstOnline) {
        logger.logEvent("MaleFirstOnline");
      }
    } else if (gender == 2) {
      if (config.eventStatus.FemaleFirstOnline) {
        logger.logEvent("FemaleFirstOnline");
      }
    }
  }

  @Override public void reportRoleGenderRetention(int gender, int dayCount) {
    checkConfig();
    // The helper chooses the retention event from gender, day count and flags. An empty or null
    // result means nothing should be logged.
    String eventName =
        ReportBaseInfoUtils.roleGenderRetentionEventName(gender, dayCount, config.eventStatus);
    if (!TextUtils.isEmpty(eventName)) {
      logger.logEvent(eventName);
    }
  }
}

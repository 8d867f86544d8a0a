/*
 * Acts as the ARouter-registered entry point that wires Facebook reporting into the SDK.
 * initModule checks the Facebook sections of the SDK config, initializes the
 * FacebookReportInstance singleton with the app id and report config, and then registers it with
 * ReportManager.
 */
package com.ixriza.sdk.report.facebook;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_facebook/init")
public class ReportFacebookModuleService implements IModuleService {

  @Override public void init(Context context) { }

  @Override public void initModule(Activity activity, SDKConfig config) {
    // Any of three gaps fails the call: a missing facebookReport section, missing event flags, or
    // an empty Facebook app id.
    if (config.facebookReport == null
        || config.facebookReport.eventStatus == null
        || TextUtils.isEmpty(config.facebook.facebookAppId)) {
      // The fatal log is wrapped so that a logging failure cannot stop the
      // IllegalArgumentException below from being thrown.
      try {
        Map<String, Object> dataMap = new HashMap<>(4, 1);
        dataMap.put("where", "ReportFacebookModuleService|initModule");
        dataMap.put("what", "配置文件内容异常，facebookReport节点异常");
        IxriZaLogger.logFatal(null, dataMap, "FacebookConfigError", "Facebook数据上报配置错误");
      } catch (Throwable e) {
        e.printStackTrace();
      }
      throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的facebookReport内容是否正确！");
    }
    FacebookReportInstance instance = FacebookReportInstance.getInstance();
    // Initialization comes before registration, so ReportManager never routes calls to an instance
    // without a logger.
    instance.initialize(config.facebook.facebookAppId, config.facebookReport);
    ReportManager.getInstance().registerReportInstance(instance);
  }
}

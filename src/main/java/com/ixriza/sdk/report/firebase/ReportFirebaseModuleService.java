/*
 * Acts as the ARouter-registered entry point that enables Firebase reporting. initModule checks
 * that the firebaseReport section and its event flags exist, initializes the
 * FirebaseReportInstance singleton and registers it with ReportManager.
 */
package com.ixriza.sdk.report.firebase;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_firebase/init")
public class ReportFirebaseModuleService implements IModuleService {

  @Override public void init(Context context) { }

  @Override public void initModule(Activity activity, SDKConfig config) {
    // Unlike the Facebook module, no app id is checked here, only the report section and its
    // flags.
    if (config.firebaseReport == null || config.firebaseReport.eventStatus == null) {
      // The fatal log is guarded so that a logging failure cannot stop the exception from being
      // thrown.
      try {
        Map<String, Object> dataMap = new HashMap<>(4, 1);
        dataMap.put("where", "ReportFirebaseModuleService|initModule");
        dataMap.put("what", "配置文件内容异常，firebaseReport节点异常");
        IxriZaLogger.logFatal(null, dataMap, "GoogleConfigError", "firebase数据上报配置错误");
      } catch (Throwable e) {
        e.printStackTrace();
      }
      throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的firebaseReport内容是否正确！");
    }
    FirebaseReportInstance instance = FirebaseReportInstance.getInstance();
    // getInstance binds FirebaseAnalytics in its constructor, and initialize starts the Remote
    // Config fetch before the instance is registered.
    instance.initialize(config.firebaseReport);
    ReportManager.getInstance().registerReportInstance(instance);
  }
}

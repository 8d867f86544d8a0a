/*
 * Entry point, found by its ARouter path, that checks the Adjust sections of SDKConfig and then
 * wires the Adjust reporter into the SDK's report, install-referral and device-info managers.
 * init(Context) does nothing; all the work happens in initModule.
 */
package com.ixriza.sdk.report.adjust;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.report.base.SdkInstallReferralReceiverManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_adjust/init")
public class ReportAdjustModuleService implements IModuleService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // Set before validation, so the partner name is in place even when initModule throws.
        ReportChannelDeviceInfoManager.getInstance().setPartnerName("adjust");
        SDKConfig.AdjustReportConfig reportConfig = config.adjustReport;
        SDKConfig.AdjustConfig adjustConfig = config.adjust;
        // A missing section, map or app token logs a fatal entry and throws, which stops this
        // module's init.
        if (reportConfig == null ||
                adjustConfig == null ||
                reportConfig.eventToken == null ||
                reportConfig.eventStatus == null ||
                TextUtils.isEmpty(adjustConfig.appToken)) {
            try {
                // Capacity 4 with load factor 1 holds the two entries without a resize.
                Map<String, Object> parameterMap = new HashMap<>(4, 1.0F);
                parameterMap.put("where", "ReportAdjustModuleService|initModule");
                parameterMap.put("what", "配置文件内容异常，adjustReport节点异常");
                IxriZaLogger.logFatal(null, parameterMap, "AdjustConfigError", "adjust配置错误");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的adjustReport内容是否正确！");
        }
        SdkInstallReferralReceiverManager.getInstance().registerBroadcastReceiver(new AdjustReferrerReceiver());
        AdjustReportInstance adjustReportInstance = AdjustReportInstance.getInstance();
        // Configures the instance before ReportManager can reach it, so its report methods find
        // their config.
        adjustReportInstance.initAdjust(activity,reportConfig,adjustConfig);
        ReportManager.getInstance().registerReportInstance(adjustReportInstance);
        DeviceInfoProvider provider = DeviceInfoProvider.getInstance();
        // Registered under the same "adjust" name that was set as the partner name.
        ReportChannelDeviceInfoManager.getInstance().registerChannelDeviceInfoInstance("adjust", provider);
    }
}

/*
 * Exposes reporting to other modules through the ReportProviderService interface and is registered
 * with ARouter under a route path. Business-data calls go to BusinessDataReporter, and lifecycle
 * events (login, online, retention, register, share, startup, role gender) go to the ReportManager
 * singleton. No state is kept here, and init does nothing, so calls are handled the same whether
 * or not it has been called.
 */
package com.ixriza.sdk.report.base;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

/**
 * Other modules can look up this implementation through the ARouter path shown, without a
 * compile-time dependency on this class.
 */
@Route(path = "/omt_sdk_report_base/action")
public class ReportProviderServiceImpl implements ReportProviderService {


    @Override
    public void reportBusinessData(String eventName, Map<String, Object> businessDataMap) {
        BusinessDataReporter.getInstance().reportBusinessData(eventName, businessDataMap);
    }

    @Override
    public void reportBusinessDataToKafka(final String eventName,
                                             final String psName,
                                             final Map<String,Object> data) {
        BusinessDataReporter.getInstance().reportToKafka2(eventName, psName, data);
    }

    @Override
    public void init(Context context) {

    }


    @Override
    public void reportLogin() {
        ReportManager.getInstance().reportLogin();
    }

    @Override
    public void reportOnline() {
        ReportManager.getInstance().reportOnline();
    }

    @Override
    public void reportRetention() {
        // Starts the RetentionReport flow; the retention events themselves arrive later through
        // its callback.
        ReportManager.getInstance().reportRetentions();
    }

    @Override
    public void reportRegister() {
        ReportManager.getInstance().reportRegister();
    }

    @Override
    public void reportShare() {
        ReportManager.getInstance().reportShare();
    }

    @Override
    public void reportStartup() {
        ReportManager.getInstance().reportStartup();
    }

    @Override
    public void reportRoleGender(int gender) {
        ReportManager.getInstance().reportRoleGender(gender);
    }
}

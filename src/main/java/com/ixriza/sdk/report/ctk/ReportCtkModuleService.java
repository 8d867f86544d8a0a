/*
 * Module entry registered under an ARouter path. initModule sets up CTK from the SDK config,
 * registers the CTK instance with ReportManager, then reports activation, in that order.
 */
package com.ixriza.sdk.report.ctk;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

@Route(path = "/omt_sdk_report_ctk/init")
public class ReportCtkModuleService implements IModuleService {

    /**
     * Nothing is set up from the plain context; all work happens in initModule.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // Registration comes after initCtk, so ReportManager receives an instance whose library is
        // already initialized; activation is reported last.
        CtkReportInstance ctkReportInstance = CtkReportInstance.getInstance();
        //初始化Ctk
        ctkReportInstance.initCtk(config);
        //注册IReportInstance
        ReportManager.getInstance().registerReportInstance(ctkReportInstance);
        //上报激活
        ctkReportInstance.reportActivate();
    }

}

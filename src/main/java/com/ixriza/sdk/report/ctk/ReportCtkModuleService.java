package com.ixriza.sdk.report.ctk;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

public class ReportCtkModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    /**
     * Order matters: CTK is initialised before the instance is registered, and activation is
     * reported only after both steps.
     */
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        CtkReportInstance ctkReportInstance = CtkReportInstance.getInstance();
        //初始化Ctk
        ctkReportInstance.initCtk(config);
        //注册IReportInstance
        ReportManager.getInstance().registerReportInstance(ctkReportInstance);
        //上报激活
        ctkReportInstance.reportActivate();
    }

}

/*
 * Forwards each reporting event, with its arguments unchanged, to a ReportProviderService that
 * ARouterUtil resolves at the moment of the call. When no service is registered the call is
 * dropped without error, so reporting works as an optional module and callers need no null check.
 * Nothing is cached or queued here, so an event sent while no service is available is lost.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

public class ReportProvider {

    /**
     * Reporting Login Events
     */
    public static void reportLogin() {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        // A null service means no report module is present, and the event is dropped.
        if (reportProviderService != null) {
            reportProviderService.reportLogin();
        }
    }

    /**
     * Reporting Registration Events
     */
    public static void reportRegister() {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportRegister();
        }
    }

    /**
     * 汇报业务数据
     */
    public static void reportBusinessData(String action, Map<String, Object> data) {
        // action and data are passed on exactly as given; this method does not check or copy the
        // map.
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportBusinessData(action, data);
        }
    }

    /**
     * 汇报业务数据至 Kafka
     */
    public static void reportBusinessDataToKafka(String action, String servicesId, Map<String, Object> data) {
        // Same forwarding as reportBusinessData, except that servicesId is passed along with
        // action to the service's Kafka variant.
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportBusinessDataToKafka(action, servicesId, data);
        }
    }

    /**
     * Reporting share events
     */
    public static void reportShare() {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportShare();
        }
    }

    /**
     * 上报在线数据
     */
    public static void reportOnline() {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportOnline();
        }
    }

    /**
     * 上报留存数据
     */
    public static void reportRetention() {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportRetention();
        }
    }

    /**
     * 上报launch事件
     */
    public static void reportStartup() {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportStartup();
        }
    }


    /**
     * gender is forwarded as a raw int, and this class applies no range check to it.
     */
    public static void reportRoleGender(int gender) {
        ReportProviderService reportProviderService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportRoleGender(gender);
        }
    }
}
